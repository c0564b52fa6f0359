/*
 * Static, stateless readers of the OS name, release, locale and CPU architecture, each computed
 * fresh on every call.
 */
package com.tallavik.synapsesdk;

import android.os.Build;

import java.util.Locale;

/**
 * Describes the device for feedback reports.
 */
public class SystemInfo {

	private SystemInfo() {
	}

	public static String GetOsName() {
		return "Android";
	}

	public static String GetOsVersion() {
		// The user-visible release string, not the API level.
		return Build.VERSION.RELEASE;
	}

	/**
	 * The current default locale, e.g. "en_US".
	 */
	public static String GetLocale() {
		return Locale.getDefault().toString();
	}

	/**
	 * The device's preferred ABI, e.g. "arm64-v8a"; the JVM's architecture when none is reported.
	 */
	public static String GetArchitecture() {
		// SUPPORTED_ABIS is ordered by preference, so index 0 is the primary ABI; the checks cover
		// an empty or missing list.
		if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0] != null) {
			return Build.SUPPORTED_ABIS[0];
		}
		return System.getProperty("os.arch");
	}
}
