/*
 * Takes the picked end time, stores it on the fragment and shows it, then restarts sleep tracking
 * in two steps: a stop request now, and a start request with the new times that EndTimeRefresher
 * sends 1200 ms later.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.os.Handler;
import android.view.View;

import com.tallavik.android.nabuutility.requests.AvatarRequests;
import com.tallavik.android.nabuutility.custom_ui.OnTimeSetListener;

final class EndTimeSetListener implements OnTimeSetListener {
	final EndTimeClickListener owner;
	EndTimeSetListener(EndTimeClickListener owner)
	{
		this.owner=owner;
	}
	@Override
	public void onTimeSet(int hour, int min) {

		owner.owner.endHour = hour;
		owner.owner.endMin = min;

		owner.owner.endTimeValue.setText(SleepSettingsFragment.formatTime(owner.owner.endHour, owner.owner.endMin));

		owner.owner.progressBar.setVisibility(View.VISIBLE);

        new AvatarRequests().enqueueStopSleep(owner.owner.getActivity(), new SleepOffCallback(owner.owner));

		// new Handler() binds to the looper of the thread calling onTimeSet, so the refresher
		// later runs on that same thread.
		Handler handler = new Handler();
		handler.postDelayed(new EndTimeRefresher(this), 1200);

	}
}
