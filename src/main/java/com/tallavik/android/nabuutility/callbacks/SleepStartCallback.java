/*
 * Boolean-result callback on ResultListener with no extra methods.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface SleepStartCallback extends ResultListener<Boolean> { }
