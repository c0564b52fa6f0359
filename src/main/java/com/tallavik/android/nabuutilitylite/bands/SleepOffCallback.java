/*
 * Handles the reply to a stop-sleep request by hiding the fragment's progress bar, and logs
 * success under the fragment's logTag when a result arrives.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.util.Log;
import android.view.View;

import com.tallavik.android.nabuutility.callbacks.SleepStopCallback;

final class SleepOffCallback implements SleepStopCallback {
	final SleepSettingsFragment owner;
	SleepOffCallback(SleepSettingsFragment owner)
	{
		this.owner=owner;
	}
	@Override
	public void onResult(Boolean result) {

		Log.i(owner.logTag, "Sleep Data OFF successfully");
		owner.progressBar.setVisibility(View.GONE);

	}

	@Override
	public void onError(String error) {
		// An error only hides the bar; nothing is logged.
		owner.progressBar.setVisibility(View.GONE);

	}
}
