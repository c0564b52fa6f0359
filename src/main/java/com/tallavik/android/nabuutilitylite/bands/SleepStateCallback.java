/*
 * Applies the band's sleep status to the sleep switch once the fragment's status request returns,
 * then hides the progress bar.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.callbacks.SleepStatusCallback;

final class SleepStateCallback implements SleepStatusCallback {
	final SleepSettingsFragment owner;
	SleepStateCallback(SleepSettingsFragment owner)
	{
		this.owner=owner;
	}
	@Override
	public void onResult(Boolean result) {

		boolean bFlagSleep = result;
		// The flag also goes to Logger2.logErrorFlag under its tag before the switch is set.
		Logger2.logErrorFlag("sqProcessor", bFlagSleep);
        // SleepSwitchListener is already registered, so a change of checked state here sends a
        // start or stop request and shows or hides the time rows; an unchanged state fires
        // nothing.
        owner.sleepSwitch.setChecked(bFlagSleep);
        owner.progressBar.setVisibility(View.GONE);

	}

	@Override
	public void onError(String error) {
		owner.progressBar.setVisibility(View.GONE);
	}
}
