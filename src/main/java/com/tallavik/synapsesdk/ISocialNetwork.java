/*
 * Contract for a linked social account that renders its own XML fragment and can be copied.
 */
package com.tallavik.synapsesdk;

/**
 * A social network account linked at sign-up; RegisterRequest places its XML inside the sns
 * element.
 */
public interface ISocialNetwork {
	/**
	 * @return the provider's elements, each ending in a newline
	 */
	public String BuidXml();

	public ISocialNetwork Clone();
}
