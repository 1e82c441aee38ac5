// Stand-in for Facebook Audience Network's NativeAd: a house ad with a title, body, button label
// and a plain coloured icon.
package com.facebook.ads;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private final String title;
    private final String body;
    private final String callToAction;
    private final Image icon;

    public NativeAd(String title, String body, String callToAction, Image icon) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdIcon() {
        return icon;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(image.color));
    }

    /** House ads lead nowhere: their views only get the ad as their tag. */
    public void registerViewForInteraction(View adView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setTag(this);
        }
    }

    public static class Image {
        final int color;

        public Image(int color) {
            this.color = color;
        }
    }
}
