package com.tallavik.synapsesdk;

/** Occurs when the user token from the account has been invalidated. This means that we
 * will need to get a new token from the Authenticator, which may require a user interaction
 * on some occasions */
public class InvalidTokenException extends Exception {
	/**
	 * Thrown by LicenseProcessor when the COP response reports an invalid token.
	 */
	private static final long serialVersionUID = 1798773417025135315L;
	
	public InvalidTokenException() {
		// Every instance carries this same fixed message.
		super("The user token is invalid or expired");
	}
}
