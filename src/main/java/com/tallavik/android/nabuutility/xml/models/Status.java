/*
 * Holds a required integer error number and a required message. It is the Status element of
 * ProductCOPResponse.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Status {

	@Element
	public int Errno;
	
	@Element
	public String Message;

	@Override
	public String toString() {
		return "Status [Errno=" + Errno + ", Message=" + Message + "]";
	}
	
}
