/*
 * Token-typed ResultListener, adding no methods to onResult and onError.
 */
package com.tallavik.android.nabuutility.callbacks;

import com.tallavik.android.nabuutility.models.Token;

public interface TokenResultCallback extends ResultListener<Token> {}
