/*
 * Gender values whose constant names travel as text, so renaming a constant changes the value on
 * the wire.
 */
package com.tallavik.synapsesdk;

/**
 * Gender of a user; the names are the values sent to and read from the server.
 */
public enum Gender {
	Undefined,
	human,
	female,
	male
}
