/*
 * Two fixed int constants named after layouts; readers inline the values.
 */
package com.tallavik.android.nabuutility.resources;

public final class Layouts {
	
	public static final int time_picker_view = 2130903112;
	public static final int activity_main = 2130903067;
}
