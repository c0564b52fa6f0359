/*
 * Requests a verification message for activity.phoneNumber in the background, passing the stored
 * registration key when one exists. onPreExecute hides the "not received" view and posts a
 * runnable that shows it again 15 seconds later. Errors are only logged, except token errors,
 * which send the user to the login screen. No result is reported back.
 */
package com.tallavik.android.nabuutilitylite;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.NotLoggedInException;

final class PhoneVerificationTask extends AsyncTask<String, Void, Void> {
	final ActivityPhoneVarification activity;

	PhoneVerificationTask(ActivityPhoneVarification activity) {
		this.activity = activity;
	}

	@Override
	protected final Void doInBackground(String... params) {
		return verifyPhone();
	}

	@Override
	protected final void onPreExecute() {
		if (activity.notReceivedView != null && activity.notReceivedView.getVisibility() == View.VISIBLE) {
			activity.notReceivedView.setVisibility(View.GONE);
		}
		// The delay is 15 * 1000 = 15000 ms, and the view is shown only if it is still gone by
		// then.
		activity.handler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				if (activity.notReceivedView != null && activity.notReceivedView.getVisibility() == View.GONE) {
					activity.notReceivedView.setVisibility(View.VISIBLE);
				}
			}
		}, 15 * 1000);
		super.onPreExecute();
	}

	private Void verifyPhone() {
		String regKey = NabuPrefs.getString2(activity.getApplicationContext(), "EMILY_REG_KEY");
		// An empty stored key is turned into null, so the request is sent without a key.
		if(TextUtils.isEmpty(regKey)) regKey = null;
		try {
			SynapseAccountManager.getInstance().requestVerification(activity, activity.phoneNumber, LoginType.Phone, regKey);
		} catch (NotLoggedInException e) {
			e.printStackTrace();
			NabuUtility.startLoginActivity(activity.getApplicationContext());
			activity.finish();
		} catch (CopException e) {
			Logger2.logLongError(ActivityPhoneVarification.class.getSimpleName(), e.GetMessage());
			e.printStackTrace();
		} catch (InvalidTokenException e) {
			e.printStackTrace();
			NabuUtility.startLoginActivity(activity.getApplicationContext());
			activity.finish();
		}
		return null;
	}
}
