/*
 * Listener that receives a Token or an error message through ResultListener.
 */
package com.tallavik.android.nabuutility.callbacks;

import com.tallavik.android.nabuutility.models.Token;

public interface TokenListener extends ResultListener<Token> {}
