/*
 * Boolean specialisation of ResultListener with no extra methods.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface StartFitnessCallback extends ResultListener<Boolean> { }
