/*
 * Boolean specialisation of ResultListener; failure is reported through onError.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface SleepStatusCallback extends ResultListener<Boolean> { }
