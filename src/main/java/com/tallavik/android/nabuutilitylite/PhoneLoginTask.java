/*
 * Reads the country code and number from the activity's views and checks the network and the
 * number format. It then adds the combined number as a phone login. onPostExecute opens
 * verification when true is returned and otherwise toasts errorMessage.
 */
package com.tallavik.android.nabuutilitylite;

import android.os.AsyncTask;
import android.widget.Toast;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.NotLoggedInException;

/**
 * Adds the entered phone number as a login for the signed-in account and opens its verification
 * on success.
 */
final class PhoneLoginTask extends AsyncTask<Object, Void, Boolean> {
	final ActivityPhoneNumberEntry activity;

	/**
	 * Stays empty when a token error sends the user to login, since that path sets no message.
	 */
	String errorMessage = "";

	PhoneLoginTask(ActivityPhoneNumberEntry activity) {
		this.activity = activity;
	}

	@Override
	protected final Boolean doInBackground(Object... params) {
		return performPhoneLogin();
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		if (result) {
			activity.openPhoneVerification();
		} else {
			Toast.makeText(activity.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(result);
	}

	private Boolean performPhoneLogin() {
		// The country code text is prefixed directly, so "+44" and "7700900000" give
		// "+447700900000".
		String phoneNumber = activity.countryCodeButton.getText().toString() + activity.phoneNumberInput.getText().toString();
		Boolean result = false;
		// The network is checked before the format, so with no connection the no-network message
		// is shown even for a malformed number.
		if (!NabuUtility.isNetworkConnected(activity)) {
			errorMessage = activity.getString(R.string.no_network_connection);
		} else if (NabuUtility.isValidPhoneNumber(phoneNumber)) {
			try {
				SynapseAccountManager.getInstance().addLoginId(activity.getApplicationContext(), phoneNumber, LoginType.Phone);
				// Only a successful addLoginId returns true; every other path returns result,
				// which is false.
				return true;
			} catch (NotLoggedInException e) {
				e.printStackTrace();
				NabuUtility.startLoginActivity(activity.getApplicationContext());
				activity.finish();
			} catch (CopException e) {
				Logger2.logLongError(ActivityPhoneNumberEntry.class.getSimpleName(), e.GetMessage());
				errorMessage = e.GetMessage();
				e.printStackTrace();
			} catch (InvalidTokenException e) {
				e.printStackTrace();
				NabuUtility.startLoginActivity(activity.getApplicationContext());
				activity.finish();
			}
		} else {
			errorMessage = activity.getString(R.string.error_phone_number);
		}
		return result;
	}
}
