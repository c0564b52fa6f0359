/*
 * Kinds of authenticator AuthenticatorFactory can create; NONE yields none.
 */
package com.tallavik.synapsesdk;

public enum AuthenticatorType {
    COMMS,
    NONE
}
