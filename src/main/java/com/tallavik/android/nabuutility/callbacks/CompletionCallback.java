/*
 * Boolean specialisation of ResultListener; errors come back as a message string.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface CompletionCallback extends ResultListener<Boolean> {}
