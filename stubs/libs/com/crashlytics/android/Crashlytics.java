// Stand-in for the Crashlytics crash-report SDK (not served): start(Context) starts it,
// setUserIdentifier(String) and setUserEmail(String) set the user's identity. Crash reporting is
// a do-nothing service here.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }

    public static void setUserIdentifier(String user) {
    }

    public static void setUserEmail(String user) {
    }
}
