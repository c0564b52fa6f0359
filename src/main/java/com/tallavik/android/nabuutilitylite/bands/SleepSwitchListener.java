/*
 * Turns sleep tracking on or off whenever the sleep switch changes, whether the user or
 * SleepStateCallback changed it. On shows the start and end rows and sends a start request with
 * the current window. Off hides the rows and sends a stop request. Both show the progress bar,
 * which SleepOnCallback or SleepOffCallback later hides.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;
import android.widget.CompoundButton;

import com.tallavik.android.nabuutility.requests.PasswordRequests;
import com.tallavik.android.nabuutility.requests.AvatarRequests;

final class SleepSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final SleepSettingsFragment owner;
	SleepSwitchListener(SleepSettingsFragment owner)
	{
		this.owner=owner;
	}
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

		if (isChecked) {

			owner.endTimeLayout.setVisibility(View.VISIBLE);
			owner.startTimeLayout.setVisibility(View.VISIBLE);

			owner.progressBar.setVisibility(View.VISIBLE);
			// Rebuilds startTimeText and endTimeText from the current hours and minutes so the
			// request carries the latest window.
			owner.saveTimes();

            new PasswordRequests().enqueueStartSleep(owner.getActivity(), owner.startTimeText, owner.endTimeText, new SleepOnCallback(owner));
		} else {
			owner.endTimeLayout.setVisibility(View.GONE);
			owner.startTimeLayout.setVisibility(View.GONE);

			owner.progressBar.setVisibility(View.VISIBLE);
            new AvatarRequests().enqueueStopSleep(owner.getActivity(), new SleepOffCallback(owner));
		}

	}
}
