/*
 * Holds a name paired with a checked flag for one repeat option.
 */
package com.tallavik.android.nabuutility.models;

public class AlarmRepeat {

	public String name;
	public boolean isChecked;

	public AlarmRepeat(String name, boolean checked)
	{
		this.name = name;
		this.isChecked = checked;
	}
}
