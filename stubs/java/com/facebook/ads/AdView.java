// Stand-in for Facebook Audience Network's banner AdView: shows a house banner when loaded.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final AdSize size;

    /**
     * placementId is ignored; the real AdView uses it to request ads.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.size = size;
    }

    public void loadAd() {
        setText("무한유머");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setHeight((int) (size.height * getResources().getDisplayMetrics().density));
    }

    public void destroy() {
        setText("");
    }
}
