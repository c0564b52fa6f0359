/*
 * Wraps android.util.Log behind the package-private enableLOG flag, which is off by default; the
 * guarded methods pass each message through Utility.buildString first.
 */
package com.tallavik.synapsesdk;

import android.util.Log;

public class Logger {
	// Logging is off unless enableLOG is set
	static boolean enableLOG = false;

	public static void i(String TAG, String message) {
		if (enableLOG) {
			Log.i(TAG,Utility.buildString(message));
		}
	}
	
	public static void e(String TAG, String message, Throwable e) {
		if (enableLOG) {
			Log.e(TAG, Utility.buildString(message), e);
		}
	}
	
	public static void e(String TAG, String message) {
		if (enableLOG) {
			longInfo(TAG, Utility.buildString(message));
		}
	}
	
	/**
	 * Writes str as consecutive 4000-character error entries, e.g. a 9000-character string becomes
	 * 4000, 4000 and 1000; it neither checks enableLOG nor calls buildString itself.
	 */
	public static void longInfo(String TAG, String str) {
		final int MAX_LENGTH = 4000;
		
	    while (str.length() > MAX_LENGTH) {
	    	Log.e(TAG,str.substring(0, MAX_LENGTH));
	        
	        str = str.substring(MAX_LENGTH);
	    }
	    Log.e(TAG,str);
	}

	public static void e(String TAG, boolean message) {
		if (enableLOG) {
			Log.e(TAG, Utility.buildString(String.valueOf(message)));
		}
	}

	public static void e(String TAG, int message) {
		if (enableLOG) {
			Log.e(TAG, Utility.buildString(message));
		}
	}

	public static void d(String TAG,String message)
	{
		if (enableLOG) {
			Log.d(TAG, Utility.buildString(message));
		}
	}

	/**
	 * The one-argument overloads log under the fixed tag "LOG".
	 */
	public static void e(String message) {
		if (enableLOG) {
			Log.e("LOG", Utility.buildString(message));
		}
	}

	public static void e(int message) {
		if (enableLOG) {
			Log.e("LOG", Utility.buildString(message));
		}
	}

}
