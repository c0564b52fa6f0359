/*
 * Verifies a second account's credentials and merges that account into the signed-in one,
 * returning true only if the merge succeeds and a user id is found afterwards. After the merge it
 * reloads and saves the user data and stores the id as both UUID and LAST_UUID. It then queues a
 * write of the verified user's id as the user key to every paired device. onPostExecute finishes
 * the activity with RESULT_OK on true and otherwise shows errorMessage.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallavik.android.ble.queue.generator.QueueGenerator;
import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.synapsesdk.AuthenticationException;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.LoginData;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.RazerUser;
import com.tallavik.synapsesdk.UserData;

final class MergeAccountTask extends AsyncTask<String, Void, Boolean> {
	final Activity activity;
	/**
	 * Set from the exception message, or when the user id is missing after the merge.
	 */
	String errorMessage = null;

	MergeAccountTask(final Activity activity) {
		this.activity = activity;
	}

	@Override
	protected final Boolean doInBackground(String... params) {
		return mergeAccount(params);
	}

	@Override
	protected final void onPostExecute(final Boolean result) {
		if (result.booleanValue()) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		} else {
			Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(result);
	}

	private Boolean mergeAccount(String... params) {
		try {
			// The caller passes the two credentials as params[0] and params[1].
			RazerUser user = SynapseAccountManager.getInstance().verifyRazerLogin(activity, params[0], params[1]);
			boolean mergeResult = SynapseAccountManager.getInstance().mergeAccount(activity, user);

			Logger2.logErrorFlag("Merge Account Result", mergeResult);
			if (mergeResult) {
				// Errors while reloading user data are only printed; the merge still counts as a
				// success if a user id is found afterwards.
				try {
					UserData data = SynapseAccountManager.getInstance().getUserData(activity.getApplicationContext());
					if (data != null) {
						AppSingleton.getInstance().sdkUserData = data;
						NabuUtility.saveUserDataLocally(activity, AppSingleton.getInstance().sdkUserData);

						if (data != null) {
							try {
								if (data.GetEmailLoginCount() > 0) {
									LoginData logindata = data.GetEmailLogin(0);
									com.crashlytics.android.Crashlytics.setUserIdentifier(logindata.Login);
									com.crashlytics.android.Crashlytics.setUserEmail(logindata.Login);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (NotLoggedInException e) {
					e.printStackTrace();
				} catch (CopException e) {
					e.printStackTrace();
				} catch (InvalidTokenException e) {
					e.printStackTrace();
				}
				String mUserId = SynapseAccountManager.getInstance().getUserId(activity.getApplicationContext());
				if (!TextUtils.isEmpty(mUserId)) {
					NabuPrefs.putString(activity, "UUID", mUserId);
					// LAST_UUID gets the same id, so that LoginTask does not treat the next login
					// by this account as a user switch.
					NabuPrefs.putString(activity, "LAST_UUID", mUserId);
					if (AppSingleton.getInstance().getPairedDeviceList(activity) != null && AppSingleton.getInstance().getPairedDeviceList(activity).size() > 0) {
						Logger2.logLongError("Setting New User Key", user.GetId());
						// The key written is the id of the verified user, not mUserId.
						String userKey = user.GetId();
						// write the new user key to every paired device
						for (Device device : AppSingleton.getInstance().getPairedDeviceList(activity)) {
							DeviceQueueSender.getInstance();
							String address = device.mAddress;
							// Each paired device gets its own write queue, built for its address
							// and sent through DeviceQueueSender.
							DeviceQueueSender.sendQueue(activity, "EXTRA_DEVICE_QUEUE_ITEM",
									QueueGenerator.getInstance().getDeviceQueueForWriteUserKey(activity, address, userKey));
						}
					}
					return true;
				} else {
					errorMessage = "User Id was not found.";
					return false;
				}
			} else {
				// A merge that reports failure returns false without setting errorMessage.
				return false;
			}
		} catch (AuthenticationException e) {
			e.printStackTrace();
			Logger2.logLongError("Error in Merge Account", e.GetMessage());
			errorMessage = e.GetMessage();
			return false;
		} catch (CopException e) {
			Logger2.logLongError("Error in Merge Account", e.GetMessage());
			errorMessage = e.GetMessage();
			e.printStackTrace();
			return false;
		} catch (NotLoggedInException e) {
			// Not-logged-in and invalid-token errors return false without setting a message.
			e.printStackTrace();
			return false;
		} catch (InvalidTokenException e) {
			e.printStackTrace();
		}
		return false;
	}
}
