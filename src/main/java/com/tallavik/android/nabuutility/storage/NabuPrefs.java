/*
 * Static helpers that read and write typed values in the private SharedPreferences file
 * nabu_shared_prefs. Each writer opens the file, edits one key and calls commit(), so the value is
 * written before the call returns. Each reader returns a fixed default for a missing key: the
 * empty string, false, -1 for numbers and null for string sets, so callers must treat these as
 * "not set". putJson and putStringSet check their input first, and putBoolean also logs what it
 * stores.
 */
package com.tallavik.android.nabuutility.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;

import java.util.Set;

import org.json.JSONObject;

public final class NabuPrefs {
    private static String PREFS_NAME = "nabu_shared_prefs";

    public static void remove(Context context, String key) {
        // Mode 0 is Context.MODE_PRIVATE, the mode every method here uses.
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

    public static void putJson(Context context, String key, JSONObject jsonObject) {
        // A null object is ignored, leaving any earlier value under key in place rather than
        // removing it.
        if (jsonObject == null) {
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Stored as JSON text, so getString2 returns it as a string to be parsed again.
        editor.putString(key, jsonObject.toString());
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // Logs the key and the value through Logger2 before saving.
        Logger2.logLongError("SPF save", NabuUtility.concatToString(new Object[]{key, Boolean.valueOf(value)}));
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putStringSet(Context context, String key, Set<String> set) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // A null or empty set removes the key, so getStringSet2 later returns null, not an empty
        // set.
        if (set == null || set.size() <= 0) {
            editor.remove(key);
        } else {
            editor.putStringSet(key, set);
        }
        editor.commit();
    }

    public static String getString2(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, 0).getString(key, "");
    }

    public static boolean getBoolean2(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(key, false);
    }

    public static float getFloat2(Context context, String key) {
        // -1 doubles as the missing-key value, so a stored -1 cannot be told apart from no value;
        // the same holds for getInt2 and getLong2.
        return context.getSharedPreferences(PREFS_NAME, 0).getFloat(key, -1.0f);
    }

    public static int getInt2(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, 0).getInt(key, -1);
    }

    public static long getLong2(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, 0).getLong(key, -1);
    }

    public static Set<String> getStringSet2(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, 0).getStringSet(key, null);
    }
}
