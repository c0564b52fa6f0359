/*
 * Runs 1200 ms after a start-time change and turns sleep tracking back on with the new window;
 * owner.owner.owner walks from StartTimeSetListener through StartTimeClickListener to the
 * fragment.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.requests.PasswordRequests;

final class StartTimeRefresher implements Runnable {
	final StartTimeSetListener owner;
	StartTimeRefresher(StartTimeSetListener owner)
	{
		this.owner=owner;
	}
	@Override
	public void run() {

		owner.owner.owner.progressBar.setVisibility(View.VISIBLE);
		// saveTimes must run first because it rebuilds startTimeText and endTimeText, which the
		// start request reads.
		owner.owner.owner.saveTimes();
		new PasswordRequests().enqueueStartSleep(owner.owner.owner.getActivity(),
                owner.owner.owner.startTimeText, owner.owner.owner.endTimeText, new SleepOnCallback(owner.owner.owner));

	}
}
