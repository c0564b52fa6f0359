/*
 * Applies the band's current fitness state, fetched when the sleep settings screen opens, to the
 * fitness switch and then hides the progress bar.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.callbacks.FitnessStatusCallback;

final class FitnessStateCallback implements FitnessStatusCallback {
	final SleepSettingsFragment owner;
	FitnessStateCallback(SleepSettingsFragment owner)
	{
		this.owner=owner;
	}
	@Override
	public void onResult(Boolean result) {

		// The Boolean is auto-unboxed, so a null result throws NullPointerException before the
		// switch or the bar is touched.
		boolean bFlagFitness = result;
        // This fires EmulatorFitnessSwitchListener, which sends an on or off request.
        owner.fitnessSwitch.setChecked(bFlagFitness);
        owner.progressBar.setVisibility(View.GONE);

	}

	@Override
	public void onError(String error) {
		// On error the switch keeps the state it was inflated with.
		owner.progressBar.setVisibility(View.GONE);
	}
}
