/*
 * Listener that delivers a Boolean outcome or an error message through ResultListener.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface AddSettingListener extends ResultListener<Boolean> {}
