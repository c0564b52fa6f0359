/*
 * Boolean-result callback on ResultListener with no members of its own.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface SuccessCallback extends ResultListener<Boolean> {}
