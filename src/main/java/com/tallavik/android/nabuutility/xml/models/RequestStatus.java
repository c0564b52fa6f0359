/*
 * Carries the outcome of a request as an error number, message, timestamp and server, all
 * required. It also has an optional nested Error and ErrorList text.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class RequestStatus {

	@Element
	public int Errno;

	@Element(required = false)
	public Error Error;

	@Element
	public String Message;

	@Element
	public String Timestamp;

	@Element
	public String Server;
	
	@Element(required = false)
	public String ErrorList;

	/**
	 * Error has no toString of its own, so its part prints as Object's default class-and-hash
	 * form.
	 */
	@Override
	public String toString() {
		return "RequestStatus [Errno=" + Errno + ", Error=" + Error + ", Message=" + Message + ", Timestamp="
				+ Timestamp + ", Server=" + Server + ", ErrorList=" + ErrorList + "]";
	}
	
	
}
