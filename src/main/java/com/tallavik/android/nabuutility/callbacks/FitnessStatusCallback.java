/*
 * Boolean-result callback extending ResultListener, with no extra methods.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface FitnessStatusCallback extends ResultListener<Boolean> { }
