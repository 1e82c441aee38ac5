// Stand-in for Facebook Audience Network's NativeAdsManager: loadAds() hands the requested number
// of house ads to the listener on the main thread, and nextNativeAd() cycles through them.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private int next = 0;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Builds count local ads with no network request and never calls onAdError, unlike the real
     * manager, which fetches its ads.
     */
    public void loadAds() {
        ads.clear();
        for (int i = 0; i < count; i++) {
            ads.add(new NativeAd("무한유머 " + (i + 1), "오늘의 유머를 한곳에서", "보기",
                    new NativeAd.Image(Color.HSVToColor(new float[]{i * 360f / count, 0.6f, 0.9f}))));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdsLoaded();
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        return ads.get(next++ % ads.size());
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
