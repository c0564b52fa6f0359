/*
 * User is a required element, so if it is null Simple XML refuses to write and
 * BandSettingsSerializer returns an empty string.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Request for an upload ticket: the signed-in user, the phone's country and the upload form
 * version the app understands.
 */
@Root(name = "COP")
public class COP {

	@Element
	public User User;

	@Element(required = false)
	public String CountryCode = "";

	@Element(required = false)
	public String ApiVersion = "";

	@Override
	public String toString() {
		// Shows only the user's ID, printing null when no user is set.
		return "COP [User=" + (User == null ? null : User.ID) + ", CountryCode=" + CountryCode + ", ApiVersion="
				+ ApiVersion + "]";
	}
}
