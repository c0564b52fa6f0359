/*
 * Two-valued result returned by both RefreshToken overloads.
 */
package com.tallavik.synapsesdk;

/**
 * Outcome of IAuthenticator.RefreshToken.
 */
public enum RefreshTokenResponse {
    SUCCESS,
    FAILED
}
