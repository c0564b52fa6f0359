/*
 * Opens a time picker for the sleep start time when its row is tapped, seeded with the fragment's
 * current startHour and startMin; the picked time goes to StartTimeSetListener.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.custom_ui.TimePickerHelper;

final class StartTimeClickListener implements View.OnClickListener {
	final SleepSettingsFragment owner;
	StartTimeClickListener(SleepSettingsFragment owner)
	{
		this.owner=owner;
	}
	@Override
	public void onClick(View v) {

		new TimePickerHelper(owner.getActivity(), new StartTimeSetListener(this),
				owner.startHour, owner.startMin).show2();

	}
}
