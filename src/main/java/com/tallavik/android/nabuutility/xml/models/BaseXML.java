/*
 * Has no fields or behaviour; subclasses share only the type.
 */
package com.tallavik.android.nabuutility.xml.models;

/**
 * Common base of the Simple XML documents in this package.
 */
public class BaseXML {

	public BaseXML() {
	}
}
