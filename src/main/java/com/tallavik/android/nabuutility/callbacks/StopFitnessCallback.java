/*
 * Boolean specialisation of ResultListener, adding nothing to its contract.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface StopFitnessCallback extends ResultListener<Boolean> { }
