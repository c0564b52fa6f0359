/*
 * Boolean-result callback on ResultListener; errors arrive as a message string.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface StartHistoryCallback extends ResultListener<Boolean> { }
