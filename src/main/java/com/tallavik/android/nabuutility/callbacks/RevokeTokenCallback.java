/*
 * Boolean specialisation of ResultListener, adding nothing to its two methods.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface RevokeTokenCallback extends ResultListener<Boolean> {}
