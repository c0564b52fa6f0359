/*
 * Boolean-result callback on ResultListener; failures arrive as a message string through onError.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface DeviceTokenCallback extends ResultListener<Boolean> {}
