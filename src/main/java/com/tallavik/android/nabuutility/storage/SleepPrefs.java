/*
 * Stores, reads and removes string values in the private SharedPreferences file
 * sleep_shared_prefs, kept apart from nabu_shared_prefs, and commits each change before returning.
 */
package com.tallavik.android.nabuutility.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class SleepPrefs {
    private static String PREFS_NAME = "sleep_shared_prefs";

    public static void remove(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString3(Context context, String key) {
        // A missing key reads as the empty string.
        return context.getSharedPreferences(PREFS_NAME, 0).getString(key, "");
    }
}
