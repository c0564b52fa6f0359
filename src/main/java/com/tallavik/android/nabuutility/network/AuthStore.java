/*
 * Static holder for a single application context.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

/**
 * Holds the application context that the requests built without one (the emulator calls, the
 * device token) use for their signed-in headers. NetworkManager.init hands it in at start.
 */
public final class AuthStore {
    private static Context context;

    private AuthStore() {
    }

    public static void set(Context appContext) {
        // The application context is kept rather than the one passed in, so that a passed Activity
        // is not held beyond its life.
        context = appContext.getApplicationContext();
    }

    public static Context get() {
        // Null until set has been called.
        return context;
    }
}
