// Stand-in for Google Play services' analytics entry point (com.google.android.gms.analytics.
// GoogleAnalytics), not served. Analytics is a do-nothing service here: trackers send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId names the tracker configuration resource; it is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
