/*
 * Handles GCM intents passed on by a wakeful broadcast receiver. Send-error and deleted types are
 * only logged. For normal messages it reads the client id and up to two text lines from the
 * extras, and asks NabuUtility to download an icon when an icon key is present. The wakeful intent
 * is completed at the end so the wake lock is released.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;

public class GcmIntentService extends IntentService {

	private static final String logTag = GcmIntentService.class.getSimpleName();

	/**
	 * The string given to the superclass only names the worker thread.
	 */
	public GcmIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		Logger2.logError("on handle intent service");

		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				Logger2.logLongError("gcm", "error");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				Logger2.logLongError("gcm", "deleted");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Logger2.logLongError(logTag, NabuUtility.concatToString("GCM ", extras.toString()));

				String name = "";
				if (extras.containsKey("client_id"))
					name = extras.getString("client_id");
				

				String text = "";
				// textline takes priority over textline1; missing keys leave empty strings for the
				// downloadIcon call.
				if (extras.containsKey("textline"))
					text = extras.getString("textline");
				else if (extras.containsKey("textline1"))
					text = extras.getString("textline1");

				String text2 = "";
				if (extras.containsKey("textline2"))
					text2 = extras.getString("textline2");

				if (extras.containsKey("icon")) {
					if (extras.containsKey("icon2"))
						extras.getString("icon2");

					NabuUtility.downloadIcon(getApplicationContext(), text, text2, name);
				}
			}
		}

		android.support.v4.content.WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}
}
