/*
 * Callback that delivers a String result, or an error message, via ResultListener.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface ProfileCallback extends ResultListener<String> {}
