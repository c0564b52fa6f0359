/*
 * Runs tryAutoLogin with the application context on a worker thread. It then hands the answer to
 * ActivitySplash on the main thread, where the navigation is done.
 */
package com.tallavik.android.nabuutilitylite;

import android.os.AsyncTask;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;

/**
 * Session check at start: restores the saved session in the background, then the splash goes on
 * to the Bluetooth check (signed in) or to the login screen (no session).
 */
final class LoginCheckTask extends AsyncTask<Void, Void, Boolean> {
	final ActivitySplash activity;

	LoginCheckTask(ActivitySplash activity) {
		this.activity = activity;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		return SynapseAccountManager.getInstance().tryAutoLogin(activity.getApplicationContext());
	}

	@Override
	protected final void onPostExecute(Boolean loggedIn) {
		Logger2.logErrorFlag("Session check", loggedIn);
		// Exactly one of the two splash methods runs for each check.
		if (loggedIn) {
			activity.checkBluetoothAndProceed();
		} else {
			activity.openLoginScreen();
		}
	}
}
