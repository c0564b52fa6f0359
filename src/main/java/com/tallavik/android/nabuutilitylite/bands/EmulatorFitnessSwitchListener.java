/*
 * Handles the fitness switch of SleepSettingsFragment, reading and writing that fragment's package
 * fields. Switching on shows only the sleep data layout and queues the start request. Switching
 * off unchecks sleep, hides the sleep data and both time layouts, and queues the stop request.
 * Both callbacks receive this listener.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;
import android.widget.CompoundButton;

import com.tallavik.android.nabuutility.requests.NotificationRequests;
import com.tallavik.android.nabuutility.requests.SettingsRequests;

/**
 * Turns fitness on or off. Turning it off also turns sleep off and hides the sleep controls.
 */
final class EmulatorFitnessSwitchListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * The fragment whose progress bar, sleep switch and layouts this listener changes.
	 */
	final SleepSettingsFragment owner;
	EmulatorFitnessSwitchListener(SleepSettingsFragment owner)
	{
		this.owner=owner;
	}
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

		// Progress is shown here and hidden by FitnessOnCallback or FitnessOffCallback.
		owner.progressBar.setVisibility(View.VISIBLE);

		if (isChecked) {
			owner.sleepDataLayout.setVisibility(View.VISIBLE);

			new NotificationRequests().enqueueStartFitness(owner.getActivity(), new FitnessOnCallback(this));
			// switch fitness ON

		}
		else {
			// This fires SleepSwitchListener when sleep was checked, which sends its own off
			// request.
			owner.sleepSwitch.setChecked(false);

			// The time layouts are hidden only here. Switching on does not show them again.
			owner.sleepDataLayout.setVisibility(View.GONE);
			owner.startTimeLayout.setVisibility(View.GONE);
			owner.endTimeLayout.setVisibility(View.GONE);

			new SettingsRequests().enqueueStopFitness(owner.getActivity(), new FitnessOffCallback(this));
			// switch fitness OFF
		}

	}
}
