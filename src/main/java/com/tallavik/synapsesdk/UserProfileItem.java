package com.tallavik.synapsesdk;

/**
 * UserProfileItem is a class representing a custom field item
 * for the user.
 */
public class UserProfileItem {
	public enum AccessType {
		UNDEFINED,
		PUBLIC,
		FRIENDS,
		PRIVATE
	}

	/**
	 * Gets the access property of this field
	 * public, friends, or private
	 */
	public AccessType Access;
	
	/**
	 * Name of Key field
	 */
	public String Name;
	
	/**
	 * Value of Key field
	 */
	public String Value;

	public UserProfileItem(String name, String value, String access) {
		Name = name;
		Value = value;
		
		Access = FromString(access);
	}
	
	public UserProfileItem(String name, String value, AccessType access) {
		Name = name;
		Value = value;
		Access = access;
	}

	/**
	 * Case-insensitive; null or any unknown text maps to UNDEFINED rather than throwing.
	 */
	private AccessType FromString(String value) {
		if (value == null) {
			return AccessType.UNDEFINED;
		} else if (value.equalsIgnoreCase("public")) {
			return AccessType.PUBLIC;
		} else if (value.equalsIgnoreCase("private")) {
			return AccessType.PRIVATE;
		} else if (value.equalsIgnoreCase("friends")) {
			return AccessType.FRIENDS;
		} else {
			return AccessType.UNDEFINED;
		}
	}
}
