package com.tallavik.synapsesdk;

/**
 * Information about a form of login ID (email, phone, etc.)
 * and whether it has been verified
 */
public class LoginData
{
	/** The phone number or email address associated with the account */
	public String Login;
	
	/**
	 * whether the data has been verified (for emails, 
	 * it's whether the user clicked the confirmation email, 
	 * for phones, it's whether the user responded to the text)
	 */
	public boolean Verified;
	
	/**
	 * An empty login and unverified.
	 */
	public LoginData()
	{
		Login = "";
		Verified = false;
	}
	
	public LoginData(String login, boolean verified)
	{
		Login = login;
		Verified = verified;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		/** Two LoginData are equal when their Login values are equal. */
		if(obj instanceof LoginData)
		{
			// Only Login is compared, and hashCode is derived from Login to match.
			// A null Login throws here.
			return ((LoginData)obj).Login.equals(this.Login);
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return Login == null ? 0 : Login.hashCode();
	}
	
	@Override
	public String toString() 
	{
	    return "LoginData [Login=" + Login + ", Verified=" + Verified + "]";
	}
}
