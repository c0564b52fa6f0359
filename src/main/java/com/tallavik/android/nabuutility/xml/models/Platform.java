/*
 * Describes the client platform. Locale, SKU, OSVer, Model, OS and Mfr are required elements, and
 * only Arch is optional. OS is preset to "Android" and SKU and OSVer to empty text. Locale, Model
 * and Mfr start null until set. ProductCOP and ProductCOPResponse carry it as a nested element.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Platform {

	@Element
	public String Locale;
	
	@Element
	public String SKU="";
	
	@Element
	public String OSVer="";
	
	@Element
	public String Model;
	
	@Element
	public String OS="Android";
	
	@Element
	public String Mfr;
	
	@Element(required = false)
	public String Arch="";

	@Override
	public String toString() {
		return "Platform [Locale=" + Locale + ", SKU=" + SKU + ", OSVer=" + OSVer + ", Model=" + Model + ", OS=" + OS
				+ ", Mfr=" + Mfr + ", Arch=" + Arch + "]";
	}
	
	
}
