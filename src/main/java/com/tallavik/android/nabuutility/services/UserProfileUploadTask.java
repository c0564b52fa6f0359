/*
 * Loads the kept profile and then syncs it to the server on a background thread; with nothing
 * kept, no request is made.
 */
package com.tallavik.android.nabuutility.services;

import android.os.AsyncTask;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.synapsesdk.UserData;

/**
 * Sends the profile kept on the phone to the server.
 */
final class UserProfileUploadTask extends AsyncTask<Void, Void, Void>
{
	final UserProfileService service;

	UserProfileUploadTask(final UserProfileService service) {
		super();
		this.service = service;
	}

	@Override
	protected final Void doInBackground(final Void... array) {
		// The load sits outside the try, so only the sync's exceptions are caught and logged.
		UserData userData = NabuUtility.loadUserData(this.service);
		try {
			if (userData != null) {
				NabuUtility.syncUserProfile(this.service, userData);
			}
		} catch (Exception e) {
			Logger2.logLongError("USER_PROFILE", "Profile upload failed: " + e.getMessage());
		}
		return null;
	}
}
