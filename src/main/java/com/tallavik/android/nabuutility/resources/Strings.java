/*
 * Holds ga_tracker, which getTracker passes to GoogleAnalytics.newTracker as its configuration.
 */
package com.tallavik.android.nabuutility.resources;

public final class Strings {
	
	public static final int ga_tracker = 2131034112;
}
