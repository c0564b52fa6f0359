/*
 * Reads a root element named response with an optional lowercase status element.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response")
public class UploadSettingResponse extends BaseXML {
	/**
	 * Stays 0 when the status element is absent.
	 */
	@Element(name = "status", required = false)
	public int Status = 0;
	
	
}
