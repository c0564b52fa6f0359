/*
 * Stateless static helpers. isConnected queries ConnectivityManager each time and reports no
 * connection for a null context or a missing service.
 */
package com.tallavik.synapsesdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static helpers for logging and connectivity.
 */
public class Utility {

	private Utility() {
	}

	/**
	 * Android's log calls reject a null message, so null is logged as "null".
	 */
	public static String buildString(String message) {
		return String.valueOf(message);
	}

	public static String buildString(int message) {
		return String.valueOf(message);
	}

	/**
	 * True when the device has an active network connection.
	 */
	public static boolean isConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// getActiveNetworkInfo is null when no network is active, e.g. in airplane mode, and that
		// reads as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
