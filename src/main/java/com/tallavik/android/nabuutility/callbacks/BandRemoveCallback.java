/*
 * Boolean-result callback on ResultListener; success or failure arrives through onResult or
 * onError.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface BandRemoveCallback extends ResultListener<Boolean> {}
