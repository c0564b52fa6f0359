/*
 * Thin wrappers over android.util.Log. e and i take the caller's tag, whose parameter hides the
 * class TAG, while log writes at debug level under the fixed tag "BLE".
 */
package com.tallavik.android.ble.utility;

import android.util.Log;

/**
 * Log output of the BLE layer; log(String) writes under the layer's own tag.
 */
public class Logger {
    static final String TAG = "BLE";

    public static void e(String TAG, String message) {
        Log.e(TAG, message);
    }

    public static void i(String TAG, String message) {
        Log.i(TAG, message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
