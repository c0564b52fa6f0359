/*
 * Runs on a background thread with no arguments. A null profile from the account manager leaves
 * the profile already kept on the phone as it was.
 */
package com.tallavik.android.nabuutility.services;

import android.os.AsyncTask;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.synapsesdk.UserData;

/**
 * Fetches the account's profile from the server and keeps it on the phone.
 */
final class UserProfileDownloadTask extends AsyncTask<Void, Void, Void>
{
	final UserProfileService service;

	UserProfileDownloadTask(final UserProfileService service) {
		super();
		this.service = service;
	}

	@Override
	protected final Void doInBackground(final Void... array) {
		// Any failure, in the fetch or in the save, is only logged, so the task always ends with
		// no result and the caller learns nothing of it.
		try {
			UserData userData = SynapseAccountManager.getInstance().getUserData(this.service);
			if (userData != null) {
				NabuUtility.saveUserDataLocally(this.service, userData);
			}
		} catch (Exception e) {
			Logger2.logLongError("USER_PROFILE", "Profile download failed: " + e.getMessage());
		}
		return null;
	}
}
