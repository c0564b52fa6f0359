/*
 * Holds a latitude and longitude as text, plus an enabled flag. All three elements are optional.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;

public class Location {
	@Element(required = false)
	public String Latitude = "";

	@Element(required = false)
	public String Longitude = "";

	/**
	 * Defaults to 1, so a missing Enabled element leaves the location enabled.
	 */
	@Element(required = false)
	public int Enabled = 1;

}
