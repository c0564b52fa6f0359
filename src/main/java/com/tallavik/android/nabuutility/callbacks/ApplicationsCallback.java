/*
 * Callback that delivers a list of NabuApplication objects, or an error message, via
 * ResultListener.
 */
package com.tallavik.android.nabuutility.callbacks;

import com.tallavik.android.nabuutility.models.NabuApplication;

import java.util.List;

public interface ApplicationsCallback extends ResultListener<List<NabuApplication>> {
}
