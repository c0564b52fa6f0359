/*
 * Looks up the application's APP_TRACKER, sets the screen name on it and sends a screen-view hit.
 * The activity's application must be a NabuApplication, or the cast throws.
 */
package com.tallavik.android.nabuutility.crypto;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tallavik.android.nabuutility.application.NabuApplication;

/**
 * Sends a screen view to the app's analytics tracker.
 */
public final class ScreenTracker {

    private ScreenTracker() {
    }

    public static void sendScreenView(Activity activity, String screenName) {
        Tracker tracker = ((NabuApplication) activity.getApplication()).getTracker(NabuApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
