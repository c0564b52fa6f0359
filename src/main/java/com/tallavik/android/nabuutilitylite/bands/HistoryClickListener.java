/*
 * When the history button is tapped, shows the progress bar and sends a start-history request
 * whose reply HistoryResultCallback applies.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.requests.MessageRequests;

final class HistoryClickListener implements View.OnClickListener {
	final SleepSettingsFragment owner;
	HistoryClickListener(SleepSettingsFragment owner)
	{
		this.owner=owner;
	}
	@Override
	public void onClick(View v) {

        owner.progressBar.setVisibility(View.VISIBLE);
        new MessageRequests().enqueueStartHistory(owner.getActivity(), new HistoryResultCallback(this));

	}
}
