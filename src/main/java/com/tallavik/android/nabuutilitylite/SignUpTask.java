/*
 * Reads the form in onPreExecute on the main thread. doInBackground then runs register and
 * requestVerification. onPostExecute either opens ActivityPhoneVarification with the phone and
 * password or shows errorMessage as a toast. errorMessage is written only in the background step
 * and read only after it ends. A registration failure stops the task, but a failed verification
 * request does not.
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
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.synapsesdk.AuthenticationException;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.RazerArgumentException;
import com.tallavik.synapsesdk.SignupRequest;

/**
 * Registers the sign-up screen's account. The registration key the server answers is kept as
 * EMILY_REG_KEY, the key the phone verification screen and PhoneVerificationTask read, and a code
 * is requested for the new phone number with it. True when the account was created.
 */
final class SignUpTask extends AsyncTask<Void, Void, Boolean> {
	final ActivitySignUp activity;
	String email, phone, password;
	/**
	 * Every path that returns false sets this first, so the toast shows the reason for the
	 * failure.
	 */
	String errorMessage = "";

	SignUpTask(ActivitySignUp activity) {
		this.activity = activity;
	}

	@Override
	protected final void onPreExecute() {
		email = activity.emailInput.getText().toString().trim();
		phone = activity.phoneInput.getText().toString().trim();
		// The password is not trimmed, so leading and trailing spaces are part of it.
		password = activity.passwordInput.getText().toString();
		activity.progressBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		// Checked before building the request, so an offline tap gets its own message instead of
		// an SDK error.
		if (!NabuUtility.isNetworkConnected(activity)) {
			errorMessage = activity.getString(R.string.no_network_connection);
			return false;
		}
		String registrationKey;
		try {
			// The request checks each field as it is built.
			SignupRequest request = new SignupRequest(email, phone, password);
			// socialNetwork is null unless a social sign-in succeeded on the sign-up screen.
			request.SetSocialNetwork(activity.socialNetwork);
			registrationKey = SynapseAccountManager.getInstance().register(activity.getApplicationContext(), request);
		} catch (RazerArgumentException e) {
			// Email is checked first, then phone. Any other failing field is reported as a
			// password length problem.
			if (e.FailedFieldIs(SignupRequest.FIELD_EMAIL)) {
				errorMessage = activity.getString(R.string.error_email);
			} else if (e.FailedFieldIs(SignupRequest.FIELD_PHONE)) {
				errorMessage = activity.getString(R.string.error_phone_no_include_country_code);
			} else {
				errorMessage = activity.getString(R.string.error_password_length);
			}
			return false;
		} catch (AuthenticationException e) {
			e.printStackTrace();
			errorMessage = e.GetMessage();
			return false;
		}
		// Stored before the verification request, so the key stays even when that request fails.
		NabuPrefs.putString(activity.getApplicationContext(), "EMILY_REG_KEY", registrationKey);
		// A failed request leaves the account as it is; the code can be sent again from the
		// verification screen.
		try {
			SynapseAccountManager.getInstance().requestVerification(activity, phone, LoginType.Phone, registrationKey);
		} catch (CopException e) {
			Logger2.logLongError(ActivitySignUp.class.getSimpleName(), e.GetMessage());
		} catch (InvalidTokenException e) {
			e.printStackTrace();
		} catch (NotLoggedInException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		activity.progressBar.setVisibility(View.GONE);
		if (result) {
			Intent intent = new Intent(activity, ActivityPhoneVarification.class);
			intent.putExtra("PHONE", phone);
			// The password goes along because VerifyCodeTask passes it to MergeAccountTask for a
			// WeChat link.
			intent.putExtra("PASSWORD", password);
			if (!TextUtils.isEmpty(activity.tptClientFlag)) {
				intent.putExtra("TPT_CLIENT_FLAG", activity.tptClientFlag);
			}
			// Opened for a result (WeChat link), the verification screen answers that caller.
			if (activity.weChatLogin) {
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			}
			activity.startActivity(intent);
			activity.finish();
		} else {
			Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(result);
	}
}
