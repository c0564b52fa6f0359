package com.tallavik.synapsesdk;

/** Enum used to specify the type of a login identity */
public enum LoginType
{
	/** Represents invalid user input */
	Undefined,
	
	// Login identity is an e-mail address
	Email,
	
	// Login identity is a phone number
	Phone,
	
	// Login identity is an OAUTH token
	OAUTH
}
