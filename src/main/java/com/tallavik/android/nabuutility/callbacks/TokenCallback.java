/*
 * Callback that delivers a Token on success, or an error message, via ResultListener.
 */
package com.tallavik.android.nabuutility.callbacks;

import com.tallavik.android.nabuutility.models.Token;

public interface TokenCallback extends ResultListener<Token> {}
