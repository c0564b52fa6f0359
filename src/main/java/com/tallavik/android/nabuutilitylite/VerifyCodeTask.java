/*
 * Takes the PIN in onPreExecute and calls sendVerification for activity.phoneNumber in the
 * background. onPostExecute routes by the activity's fromProfile, weChatLogin and clientFlag
 * fields, checked in that order. Errors are shown by the activity itself through showErrorMessage,
 * so a false result only hides the progress bar. After a success the stored EMILY_REG_KEY is
 * cleared before any routing.
 */
package com.tallavik.android.nabuutilitylite;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.LoginType;

/**
 * Sends the PIN typed on the verification screen with its phone number. When the server accepts
 * it the phone is verified and the user goes on: back to the profile, or merged into the WeChat
 * account and back to the link screen that opened it, to setup or main when signed in, otherwise
 * to sign in with the new account.
 */
final class VerifyCodeTask extends AsyncTask<Void, Void, Boolean> {
	final ActivityPhoneVarification activity;
	String pin;

	VerifyCodeTask(ActivityPhoneVarification activity) {
		this.activity = activity;
	}

	@Override
	protected final void onPreExecute() {
		pin = activity.pinInput.getText().toString().trim();
		activity.progressBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		if (!NabuUtility.isNetworkConnected(activity)) {
			activity.showErrorMessage(R.string.no_network_connection);
			return false;
		}
		try {
			// The SDK sends its third argument as the verification key for the phone number.
			SynapseAccountManager.getInstance().sendVerification(activity.getApplicationContext(), activity.phoneNumber, LoginType.Phone, pin);
			return true;
		} catch (CopException e) {
			Logger2.logLongError(ActivityPhoneVarification.class.getSimpleName(), e.GetMessage());
			activity.showErrorMessage(R.string.the_verification_code_is_invalid_please_check_the_code_amp_try_again);
		}
		return false;
	}

	@Override
	protected final void onPostExecute(Boolean verified) {
		activity.progressBar.setVisibility(View.GONE);
		if (!verified) {
			return;
		}
		Toast.makeText(activity, R.string.mobile_number_verified, Toast.LENGTH_LONG).show();
		// The registration key only served the sign-up's verification.
		NabuPrefs.putString(activity.getApplicationContext(), "EMILY_REG_KEY", "");
		if (activity.fromProfile) {
			// The profile screen gets RESULT_OK and nothing new is started.
			activity.setResult(android.app.Activity.RESULT_OK);
		} else if (activity.weChatLogin) {
			// Returns before finish, so the activity stays open while the merge runs with the
			// phone and the password passed on by sign-up.
			new MergeAccountTask(activity).execute(activity.phoneNumber, activity.getIntent().getStringExtra("PASSWORD"));
			return;
		} else if (TextUtils.isEmpty(activity.clientFlag) && SynapseAccountManager.getInstance().isLoggedIn(activity)) {
			Intent intent = new Intent();
			if (AppSingleton.getInstance().getPairedDeviceList(activity).size() > 0) {
				intent.setClass(activity, ActivityMain.class);
			} else {
				intent.setClass(activity, ActivitySetup.class);
			}
			activity.startActivity(intent);
		} else {
			// A new account, or a third-party client waiting: sign in with it next.
			Intent intent = new Intent(activity, ActivityLogin.class);
			// CLEAR_TOP reuses a login screen already in the task and drops the screens above it
			// instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (!TextUtils.isEmpty(activity.clientFlag)) {
				intent.putExtra("TPT_CLIENT_FLAG", activity.clientFlag);
			}
			activity.startActivity(intent);
		}
		activity.finish();
	}
}
