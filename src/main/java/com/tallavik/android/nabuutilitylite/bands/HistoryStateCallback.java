/*
 * Applies the band's history status, fetched when the sleep settings screen opens; if history
 * already exists, the history button is disabled and the text says so, as HistoryResultCallback
 * does after a successful start.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.callbacks.HistoryStatusCallback;

final class HistoryStateCallback implements HistoryStatusCallback {
	final SleepSettingsFragment owner;
	HistoryStateCallback(SleepSettingsFragment owner)
	{
		this.owner=owner;
	}
	@Override
	public void onResult(Boolean result) {
        boolean bFlagHistory = result;
		// The flag also goes to Logger2.logErrorFlag under its tag before the UI changes.
		Logger2.logErrorFlag("hqProcessor", bFlagHistory);
        owner.progressBar.setVisibility(View.GONE);
        if(bFlagHistory){
            owner.historyButton.setEnabled(false);
            owner.historyText.setText("History data has already been generated");
        }
	}

	@Override
	public void onError(String error) {
		owner.progressBar.setVisibility(View.GONE);
	}
}
