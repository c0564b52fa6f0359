/*
 * Static front end to android.util.Log. Debug lines follow the debugEnabled switch, which can be
 * changed at run time. Info and error lines are always written, under the fixed NabuUtility tag or
 * the caller's own tag. logLongError splits long text into chunks.
 */
package com.tallavik.android.nabuutility.crypto;

import android.util.Log;

/**
 * The app's log helper; every line goes through android.util.Log.
 */
public final class Logger2 {

    /**
     * Turns on the debug lines here and, through SynapseAccountManager.initSdk, the SDK's own log.
     */
    public static boolean debugEnabled = false;

    private static final String TAG = "NabuUtility";
    /**
     * Log drops whatever passes about 4000 characters in one line, so longer text is split.
     */
    private static final int MAX_LINE = 4000;

    private Logger2() {
    }

    /**
     * log and logDebug behave the same: debug level under the caller's tag, and only while
     * debugEnabled is true.
     */
    public static void log(String tag, String message) {
        if (debugEnabled) {
            // String.valueOf turns a null message into "null", because Log rejects a null message.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void logDebug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    /**
     * Info and error lines do not check debugEnabled.
     */
    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logInfoWithTag(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logErrorCode(String message, int code) {
        Log.e(TAG, message + ": " + code);
    }

    public static void logErrorFlag(String message, boolean flag) {
        Log.e(TAG, message + ": " + flag);
    }

    public static void logErrorValue(int value) {
        Log.e(TAG, String.valueOf(value));
    }

    public static void logLongError(String tag, String message) {
        String text = String.valueOf(message);
        // The start == 0 clause still logs one empty line for an empty message. A message of 9000
        // characters logs as 4000, 4000 and 1000.
        for (int start = 0; start < text.length() || start == 0; start += MAX_LINE) {
            Log.e(tag, text.substring(start, Math.min(text.length(), start + MAX_LINE)));
        }
    }

    /**
     * The crash-report service is not part of this build (its stand-in only starts and takes the
     * user), so the line is logged here.
     */
    public static void reportToCrashlytics(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
