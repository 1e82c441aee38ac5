// Stand-in for an unknown outside helper that DetailActivity sets up; nothing in the app depends
// on its effect.
package com.helper;

import android.app.Activity;

public class ActivityHelper {
    public static void setup(Activity activity) {
    }
}
