/*
 * Creates the GoogleAnalytics instance when the app process starts and hands out one shared
 * Tracker, built lazily from the global_tracker config.
 */
package com.pelvatia.myapplication.Analytics.ga;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelvatia.myapplication.R;

public class AnalyticsApplication extends Application {

    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    @Override
    public void onCreate ( ) {
        super.onCreate();

        analytics = GoogleAnalytics.getInstance(this);
    }



    /**
     * Synchronized so that racing first calls build only one tracker.
     */
    public synchronized Tracker getTracker ( ) {
        if ( tracker == null ) {
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
