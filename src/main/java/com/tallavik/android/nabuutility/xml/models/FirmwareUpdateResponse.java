/*
 * Maps a response whose root element is COP and holds one ModuleList element of Module entries.
 * The list starts empty rather than null.
 */
package com.tallavik.android.nabuutility.xml.models;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "COP")
public class FirmwareUpdateResponse {

	@ElementList
	public List<Module> ModuleList = new ArrayList<>();
	
}
