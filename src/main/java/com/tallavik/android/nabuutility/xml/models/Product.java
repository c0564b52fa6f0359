/*
 * Describes a product with a required Version and Name, plus optional device list, file list,
 * description and module list. Text fields default to empty strings.
 */
package com.tallavik.android.nabuutility.xml.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Product {

	@Element
	public String Version = "";

	@Element
	public String Name = "";
	
	@Element(required = false)
	public String DeviceList = "";

	@Element(required = false)
	public String FileList = "";
	
	@Element(required = false)
	public String Description = "";

	/**
	 * Optional, and it defaults to an empty list, so a response without modules still gives a
	 * non-null list.
	 */
	@ElementList(required = false)
	public List<Module> ModuleList = new ArrayList<>();

	/**
	 * The list prints through List.toString, which calls Module.toString for each entry.
	 */
	@Override
	public String toString() {
		return "Product [Version=" + Version + ", Name=" + Name + ", DeviceList=" + DeviceList + ", FileList="
				+ FileList + ", Description=" + Description + ", ModuleList=" + ModuleList + "]";
	}
	
}
