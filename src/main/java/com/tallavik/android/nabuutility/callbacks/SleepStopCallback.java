/*
 * Boolean-result callback on ResultListener, adding no members of its own.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface SleepStopCallback extends ResultListener<Boolean> { }
