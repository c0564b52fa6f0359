/*
 * Checked exception with a fixed message, thrown where a signed-in user is required.
 */
package com.tallavik.synapsesdk;

/** Occurs when a call needs a signed in user and no session could be established. */
public class NotLoggedInException extends Exception {
	private static final long serialVersionUID = -2271524087343260135L;

	public NotLoggedInException() {
		super("No user is logged in");
	}
}
