/*
 * Callback typed to ResultListener with a Boolean result, adding no methods of its own.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface ApiCallback extends ResultListener<Boolean> {}
