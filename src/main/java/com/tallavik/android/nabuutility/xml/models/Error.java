/*
 * Holds the error details a response can carry, read from XML by the Simple framework. Every
 * element is optional, so any that is absent stays null.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Error {
	
	@Element(required = false)
	public String Code;
	
	@Element(required = false)
	public String Message;
	
	@Element(required = false)
	public String ErrorCode;
	
	@Element(required = false)
	public String ArgumentValue;
	
	@Element(required = false)
	public String ArgumentName;
	
	@Element(required = false)
	public String RequestId;
	
	@Element(required = false)
	public String HostId;

}
