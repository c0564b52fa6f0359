/*
 * Boolean-result listener on ResultListener with no members of its own.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface MergeListener extends ResultListener<Boolean> { }
