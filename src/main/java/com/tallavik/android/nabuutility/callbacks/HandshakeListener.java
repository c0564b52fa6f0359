/*
 * Boolean-result listener on ResultListener; the outcome comes through onResult and failures
 * through onError.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface HandshakeListener extends ResultListener<Boolean> {}
