/*
 * Takes the picked start time, stores it on the fragment and shows it, then restarts sleep
 * tracking in two steps: a stop request now, and a start request with the new times that
 * StartTimeRefresher sends 1200 ms later.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.os.Handler;
import android.view.View;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.requests.AvatarRequests;
import com.tallavik.android.nabuutility.custom_ui.OnTimeSetListener;

final class StartTimeSetListener implements OnTimeSetListener {
	final StartTimeClickListener owner;
	StartTimeSetListener(StartTimeClickListener owner)
	{
		this.owner=owner;
	}
	@Override
	public void onTimeSet(int hour, int min) {

		Logger2.logError("on time set");

		owner.owner.startHour = hour;
		owner.owner.startMin = min;

		owner.owner.startTimeValue.setText(SleepSettingsFragment.formatTime(owner.owner.startHour, owner.owner.startMin));

		owner.owner.progressBar.setVisibility(View.VISIBLE);

        new AvatarRequests().enqueueStopSleep(owner.owner.getActivity(), new SleepOffCallback(owner.owner));

		// new Handler() binds to the looper of the thread calling onTimeSet, so the refresher
		// later runs on that same thread.
		Handler handler = new Handler();
		handler.postDelayed(new StartTimeRefresher(this), 1200);

	}
}
