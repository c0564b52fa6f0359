/*
 * Writes its results into ActivityWeChatLinkStart's gcm and registrationId fields. It also calls
 * the activity's send and store methods, all from the background thread, so those methods run off
 * the main thread.
 */
package com.tallavik.android.nabuutilitylite;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tallavik.android.nabuutility.crypto.Logger2;

import java.io.IOException;

/**
 * Registers with GCM off the main thread, then sends the new id to the backend and stores it with
 * the app version. Returns the id, or null when registration failed.
 */
final class GcmRegisterTask extends AsyncTask<Void, Void, String> {
	final ActivityWeChatLinkStart activity;

	GcmRegisterTask(ActivityWeChatLinkStart activity) {
		this.activity = activity;
	}

	@Override
	protected final String doInBackground(Void... params) {
		try {
			// The GoogleCloudMessaging instance is made once and kept on the activity for later
			// runs.
			if (activity.gcm == null) {
				activity.gcm = GoogleCloudMessaging.getInstance(activity);
			}
			String id = activity.gcm.register(activity.senderId);
			activity.registrationId = id;
			activity.sendRegistrationIdToBackend(id);
			activity.storeRegistrationId(activity, id);
			return id;
		} catch (IOException e) {
			Logger2.logLongError("GCM", e.getMessage());
			return null;
		}
	}
}
