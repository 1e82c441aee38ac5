// Stand-in for com.thin.downloadmanager.DefaultRetryPolicy: how many times a failed download is
// tried again.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
    final int maxRetries = 1;
}
