// Stand-in for the Crashlytics crash-report SDK (not served), under the short name the code calls:
// a(Context) starts it, c(String) and d(String) set the user's identity. Crash reporting is a
// do-nothing service here.
package com.crashlytics.android;

import android.content.Context;

public class d {

    public static void a(Context context) {
    }

    public static void c(String user) {
    }

    public static void d(String user) {
    }
}
