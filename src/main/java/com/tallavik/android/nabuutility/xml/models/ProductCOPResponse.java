/*
 * Reads a COP root with request status, status, product and platform elements. All four are
 * required.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "COP")
public class ProductCOPResponse {

	@Element
	public RequestStatus RequestStatus;

	@Element
	public Status Status;
	
	@Element
	public Product Product;
	
	@Element
	public Platform Platform;
}
