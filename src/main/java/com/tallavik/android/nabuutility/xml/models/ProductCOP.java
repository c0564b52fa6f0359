/*
 * Maps a COP root element holding one Platform and one Product. Both elements are required.
 */
package com.tallavik.android.nabuutility.xml.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "COP")
public class ProductCOP {

	@Element
	public Platform Platform;

	@Element
	public Product Product;

	@Override
	public String toString() {
		return "ProductCOP [Platform=" + Platform + ", Product=" + Product + "]";
	}
	
	
}
