/*
 * Handles the reply to a start-fitness request sent by EmulatorFitnessSwitchListener, hiding its
 * owner's progress bar in both outcomes.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.util.Log;
import android.view.View;

import com.tallavik.android.nabuutility.callbacks.StartFitnessCallback;

final class FitnessOnCallback implements StartFitnessCallback {
	final EmulatorFitnessSwitchListener owner;
	FitnessOnCallback(EmulatorFitnessSwitchListener owner)
	{
		this.owner=owner;
	}
	@Override
	public void onResult(Boolean result) {

		owner.owner.progressBar.setVisibility(View.GONE);
		// The Boolean is not read; any reply that reaches onResult is logged as success.
		Log.i(owner.owner.logTag, "Fitness Data ON successfully");

	}

	@Override
	public void onError(String error) {
		// An error only hides the bar; nothing is logged.
		owner.owner.progressBar.setVisibility(View.GONE);

	}
}
