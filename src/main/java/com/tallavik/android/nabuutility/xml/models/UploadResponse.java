/*
 * Reads an upload result holding ETag, Bucket, Key and Location as text, all required elements.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class UploadResponse {

	@Element
	public String ETag;
	
	@Element
	public String Bucket;
	
	@Element
	public String Key;
	
	@Element
	public String Location;
}
