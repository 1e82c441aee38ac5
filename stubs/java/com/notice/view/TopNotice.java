// Stand-in for com.notice.view.TopNotice: shows a text on a bar of the given colour at the top of
// the activity for the given time.
package com.notice.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TopNotice {
    private final Activity activity;
    private String text;
    private Style style;

    public TopNotice(Activity activity) {
        this.activity = activity;
    }

    public static TopNotice make(Activity activity, String text, Style style) {
        TopNotice notice = new TopNotice(activity);
        notice.text = text;
        notice.style = style;
        return notice;
    }

    public void show() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final TextView bar = new TextView(activity);
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setGravity(Gravity.CENTER);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundResource(style.colorRes);
        decor.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(bar);
            }
        }, style.millis);
    }

    public static class Style {
        final int millis;
        final int colorRes;

        public Style(int millis, int colorRes) {
            this.millis = millis;
            this.colorRes = colorRes;
        }
    }
}
