/*
 * Holds a user ID and token, both required text elements.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class User {

	@Element
	public String ID;
	
	@Element
	public String Token;
}
