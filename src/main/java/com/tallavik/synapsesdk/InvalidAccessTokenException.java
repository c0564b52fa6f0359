package com.tallavik.synapsesdk;

/** Occurs when the user token from the account has been invalidated */
public class InvalidAccessTokenException extends Exception {
    /**
     * Same serialVersionUID as InvalidRefreshTokenException; the two classes are still distinct
     * types.
     */
    private static final long serialVersionUID = -950171774250886835L;

}
