/*
 * Holds the fields for a form upload. URL, Policy, SuccessActionStatus, ContentType and
 * MaxContentLength are required elements, and the key, signature and credential fields are
 * optional. MaxContentLength stays as text.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Upload {

	@Element
	public String URL;

	@Element(required = false)
	public String ApiVersion;

	@Element(required = false)
	public String AWSAccessKeyId;

	@Element(required = false)
	public String Key;

	@Element
	public String Policy;

	@Element(required = false)
	public String Signature;

	@Element
	public String SuccessActionStatus;

	@Element
	public String ContentType;

	@Element
	public String MaxContentLength;

	/**
	 * Explicit names map hyphenated element names, which cannot be Java identifiers, onto these
	 * fields.
	 */
	@Element(name = "X-Amz-Credential", required = false)
	public String XAmzCredential;
	
	@Element(name = "X-Amz-Algorithm", required = false)
	public String XAmzAlgorithm;
	
	@Element(name = "X-Amz-Date", required = false)
	public String XAmzDate;
	
	@Element(name = "X-Amz-Signature", required = false)
	public String XAmzSignature;
	
	/**
	 * Prints every field, including Policy and the signature values.
	 */
	@Override
	public String toString() {
		return "Upload [ApiVersion=" + ApiVersion + ", URL=" + URL + ", AWSAccessKeyId=" + AWSAccessKeyId + ", Key="
				+ Key + ", Policy=" + Policy + ", Signature=" + Signature + ", SuccessActionStatus="
				+ SuccessActionStatus + ", ContentType=" + ContentType + ", MaxContentLength=" + MaxContentLength
				+ ", XAmzCredential=" + XAmzCredential + ", XAmzAlgorithm=" + XAmzAlgorithm + ", XAmzDate=" + XAmzDate
				+ ", XAmzSignature=" + XAmzSignature + "]";
	}

	
	
}
