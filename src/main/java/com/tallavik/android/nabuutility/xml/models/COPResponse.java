/*
 * Every element is optional, so a reply that lacks any part still reads, with that field left
 * null. The root name COP is the same as the request's.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply to COP: the upload ticket. Upload is null when the reply carries none.
 */
@Root(name = "COP")
public class COPResponse {

	@Element(required = false)
	public RequestStatus RequestStatus;

	@Element(required = false)
	public Status Status;

	@Element(required = false)
	public Upload Upload;

	@Override
	public String toString() {
		return "COPResponse [RequestStatus=" + RequestStatus + ", Status=" + Status + ", Upload=" + Upload + "]";
	}
}
