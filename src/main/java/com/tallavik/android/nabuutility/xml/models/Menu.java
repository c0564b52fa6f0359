/*
 * Maps menu layout XML to six per-type maps and turns them into a six-byte order array. Each map
 * comes from repeated inline elements such as Clock, where the Order attribute is the key and the
 * element text is the value. getItem looks a position up across the maps, and getMenuOrder calls
 * it for positions 0 to 5 to build the bytes. The constructor always creates empty maps.
 * setDefaultMenu fills them, and the setters can swap whole maps in. Any map set to null makes
 * getMenuOrder throw NullPointerException at containsKey.
 */
package com.tallavik.android.nabuutility.xml.models;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.ElementMap;

public class Menu extends BaseXML implements Comparable<Menu> {
	@ElementMap(entry = "Clock", key = "Order", attribute = true, inline = true)
	private Map<String, String> Clock;

	@ElementMap(entry = "Distance", key = "Order", attribute = true, inline = true)
	private Map<String, String> Distance;

	@ElementMap(entry = "Steps", key = "Order", attribute = true, inline = true)
	private Map<String, String> Steps;

	@ElementMap(entry = "BurnCalories", key = "Order", attribute = true, name="BurnCalories", inline = true)
	private Map<String, String> Calories;

	@ElementMap(entry = "ActiveMinutes", key = "Order", attribute = true, name = "ActiveMinutes", inline = true)
	private Map<String, String> Active;
	
	@ElementMap(entry = "Climbs", key = "Order", attribute = true, inline = true, required=false)
	private Map<String, String> Climbs;
	
	/**
	 * Each byte is the item code of the entry whose Order equals the index, or 0 when nothing sits
	 * there. With only the default menu, the result is {0, 1, 4, 2, 5, 6}, because no entry has
	 * Order "0".
	 */
	public byte[] getMenuOrder()
	{
		byte[] bytes = new byte[6];
		for (int i = 0; i < 6; i++) 
		{
			bytes[i] = getItem(i);
		}
		return bytes;
	}
	
	/**
	 * Creates empty maps, so lookups and setDefaultMenu work before any XML is read.
	 */
	public Menu() {
		Clock = new HashMap<String, String>();
		Distance = new HashMap<String, String>();
		Steps = new HashMap<String, String>();
		Calories = new HashMap<String, String>();
		Active = new HashMap<String, String>();
		Climbs = new HashMap<String, String>();
	}
	
	/**
	 * Puts Clock, Distance, Steps, Calories and Active at orders 1 to 5, each with value "1". It
	 * adds to the existing maps without clearing them.
	 */
	public void setDefaultMenu()
	{
		Clock.put("1", "1");
		Distance.put("2", "1");
		Steps.put("3", "1");
		Calories.put("4", "1");
		Active.put("5", "1");
	}
	
	// Maps the entry at the given order position to its display item code
	private byte getItem(int order)
	{
		byte res = 0;
		String key = Integer.toString(order);
		// Checks the maps in a fixed order, and the first one that holds the key decides the
		// result. So if two types share an order, Clock wins over Distance, and so on. A value
		// other than "1" (case ignored) gives 0. A null value throws NullPointerException.
		if (Clock.containsKey(key)) {
			res = (byte) (Clock.get(key).equalsIgnoreCase("1") ? 1 : 0);
		} else if (Distance.containsKey(key)) {
			res = (byte) (Distance.get(key).equalsIgnoreCase("1") ? 4 : 0);
		} else if (Steps.containsKey(key)) {
			res = (byte) (Steps.get(key).equalsIgnoreCase("1") ? 2 : 0);
		} else if (Calories.containsKey(key)) {
			res = (byte) (Calories.get(key).equalsIgnoreCase("1") ? 5 : 0);
		} else if (Active.containsKey(key)) {
			res = (byte) (Active.get(key).equalsIgnoreCase("1") ? 6 : 0);
		}


		return res;
	}

	public int compareTo(Menu other) {
		return 0;
	}

	public Map<String, String> getClock() {
		return Clock;
	}

	public void setClock(Map<String, String> clock) {
		Clock = clock;
	}

	public Map<String, String> getDistance() {
		return Distance;
	}

	public void setDistance(Map<String, String> distance) {
		Distance = distance;
	}

	public Map<String, String> getSteps() {
		return Steps;
	}

	public void setSteps(Map<String, String> steps) {
		Steps = steps;
	}

	public Map<String, String> getCalories() {
		return Calories;
	}

	public void setCalories(Map<String, String> calories) {
		Calories = calories;
	}

	public Map<String, String> getActive() {
		return Active;
	}

	public void setActive(Map<String, String> active) {
		Active = active;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}


}
