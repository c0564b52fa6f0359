/*
 * Boolean specialisation of ResultListener; failure comes back through onError.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface TimezoneCallback extends ResultListener<Boolean> {}
