/*
 * Opens a time picker for the sleep end time when its row is tapped, seeded with the fragment's
 * current endHour and endMin; the picked time goes to EndTimeSetListener.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.custom_ui.TimePickerHelper;

final class EndTimeClickListener implements View.OnClickListener {
	final SleepSettingsFragment owner;
	EndTimeClickListener(SleepSettingsFragment owner)
	{
		this.owner=owner;
	}
	@Override
	public void onClick(View v) {

		new TimePickerHelper(owner.getActivity(), new EndTimeSetListener(this),
				owner.endHour, owner.endMin).show2();

	}
}
