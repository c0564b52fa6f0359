/*
 * Plain Boolean specialisation of ResultListener with no extra members.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface BooleanCallback extends ResultListener<Boolean> {}
