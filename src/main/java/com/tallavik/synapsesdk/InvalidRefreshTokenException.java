package com.tallavik.synapsesdk;

/** Occurs when the user refresh token has expired or been invalidated. If this is thrown,
 * the user has to log in again */
public class InvalidRefreshTokenException extends Exception {
    /**
     * The user must log in again when this is thrown.
     */
    private static final long serialVersionUID = -950171774250886835L;

}
