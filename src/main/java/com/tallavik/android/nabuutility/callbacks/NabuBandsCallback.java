/*
 * Callback that delivers an array of NabuBand objects, or an error message, via ResultListener.
 */
package com.tallavik.android.nabuutility.callbacks;

import com.tallavik.android.nabuutility.models.NabuBand;

public interface NabuBandsCallback extends ResultListener<NabuBand[]> {}
