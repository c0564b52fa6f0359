/*
 * Boolean specialisation of ResultListener that adds no methods.
 */
package com.tallavik.android.nabuutility.callbacks;

public interface HistoryStatusCallback extends ResultListener<Boolean> { }
