/*
 * Signs a user in with an email or phone identifier, then sends them to the next screen.
 * onPreExecute reads the credentials from the activity's inputs on the UI thread. doInBackground
 * logs in and fetches user data. It returns {0, phone login count} on success, {9999, 0} on an
 * authentication error, or null when the identifier is invalid or user data could not be loaded.
 * onPostExecute uses that array and the errorMessage and hasVerifiedPhone fields set in the
 * background to start sync services, register for push, reset device state on a user switch, and
 * pick the next activity.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.ServiceStarter;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.services.NabuAuthenticatorService;
import com.tallavik.android.nabuutility.services.UserProfileService;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.synapsesdk.AuthenticationException;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.LoginData;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.UserData;

final class LoginTask extends AsyncTask<String, Void, Integer[]> {
	/**
	 * The login screen whose inputs, progress bar, push registration fields and tptClientFlag this
	 * task reads and writes.
	 */
	final ActivityLogin activity;
	// credentials read from the input fields before the login starts
	String username, password;
	/**
	 * Filled from the authentication exception or when the user id is missing, and shown as a
	 * toast in onPostExecute.
	 */
	String errorMessage;
	/**
	 * Taken from the Verified flag of the first phone login; together with result[1] it decides
	 * whether the phone entry screen is skipped.
	 */
	boolean hasVerifiedPhone = false;

	LoginTask(final ActivityLogin activity) {
		this.activity = activity;
	}

	@Override
	protected final Integer[] doInBackground(String... params) {
		return performLogin();
	}

	@Override
	protected final void onPostExecute(final Integer[] result) {
		activity.progressBar.setVisibility(View.GONE);
		// A null result comes from an identifier that is neither email nor phone, or from user
		// data that could not be loaded. Retry only dismisses the dialog, while cancel ends the
		// activity with RESULT_CANCELED. The isFinishing check skips the dialog when a token error
		// has already finished the activity.
		if (result == null) {
			// error
			if (!activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						new AlertDialog.Builder(activity).setCancelable(false)
								.setMessage(R.string.unable_to_retrieve_user_data_please_try_again_later_)
								.setPositiveButton(activity.getResources().getString(R.string.retry),
										new DialogInterface.OnClickListener() {
											@Override
											public final void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
										.setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {
											@Override
											public final void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												activity.setResult(Activity.RESULT_CANCELED);
												activity.finish();
											}
										}).show();
					}
				});
			}
		} else {
			Intent intent = new Intent();
			// Only onAuthenticationSuccess produces 0 here; handleAuthenticationError produces
			// 9999.
			if (result[0].equals(0)) {
				// login successful
				// start authenticator service to synch with cloud
				ServiceStarter.startService(activity, NabuAuthenticatorService.class);
				activity.startService(new Intent(activity, UserProfileService.class).putExtra("Download", true));
				try {
					// A new Google Cloud Messaging registration is requested only when no stored
					// registration id is found.
					if (activity.checkPlayServices()) {
						activity.gcmClient = GoogleCloudMessaging.getInstance(activity);
						activity.registrationId = activity.getRegistrationId(activity.context);

						if (TextUtils.isEmpty(activity.registrationId)) {
							activity.registerInBackground();
						}
					} else {
						Logger2.logError("No valid Google Play Services APK found.");
					}

					try {
						// Baidu push work starts only when the bind flag is not set, and any
						// exception here is caught locally so the rest of the login still runs.
						if (!NabuUtility.isBindFlagOk(activity.getApplicationContext())) {
							PushManager.startWork(activity.getApplicationContext(), 0, AppConstants.baiduApiKey);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					String mUserId = SynapseAccountManager.getInstance().getUserId(activity.getApplicationContext());
					// LAST_UUID holds the id of the previous signed-in user and is compared with
					// the current id below.
					String mLastUserId = NabuPrefs.getString2(activity, "LAST_UUID");
					if (!TextUtils.isEmpty(mUserId)) {
						NabuPrefs.putString(activity, "UUID", mUserId);
						// In case of multiple user login and user have two
						// devices.
						if (!mUserId.equalsIgnoreCase(mLastUserId)) {
							// When another account signs in (case is ignored in the comparison),
							// every connected device is queued for disconnect. Stored device data
							// is then deleted, the connected list cleared and paired devices
							// reloaded before LAST_UUID is updated. A missing LAST_UUID also takes
							// this path, since equalsIgnoreCase(null) is false.
							for (String address : AppSingleton.getInstance().getConnectedDevice()) {
								activity.queueDisconnect(address);
							}
							AppSingleton.getInstance().deleteAll(activity.getApplicationContext());
							AppSingleton.getInstance().getConnectedDevice().clear();
							AppSingleton.getInstance().loadPairedDevices(activity.getApplicationContext());
							NabuPrefs.putString(activity, "LAST_UUID",
									SynapseAccountManager.getInstance().getUserId(activity.getApplicationContext()));
						} else if (AppSingleton.getInstance().getPairedDeviceList(activity) != null) {
							// When the same user signs in again, the settings of each paired
							// device are downloaded.
							for (Device device : AppSingleton.getInstance().getPairedDeviceList(activity)) {
								NabuUtility.downloadSettings(activity, device.mDeviceId);
							}
						}
						Toast.makeText(activity, R.string.login_successful, Toast.LENGTH_LONG).show();

						// An empty tptClientFlag means the login was started from this app rather
						// than from a third-party client.
						if (TextUtils.isEmpty(activity.tptClientFlag)) {
							// For example, with result {0, 1} and a verified first phone login, a
							// user with at least one paired device goes to ActivityMain and
							// otherwise to ActivitySetup. With {0, 0}, or with an unverified
							// phone, ActivityPhoneNumberEntry opens.
							activity.setResult(Activity.RESULT_OK);

							// entered from app
							if (result[1] > 0 && hasVerifiedPhone) {
								// phone was verified
								// if the user has a paired device, then no need
								// to go to setup activity, just go to main.
								if (AppSingleton.getInstance().getPairedDeviceList(activity).size() > 0) {
									intent.setClass(activity, ActivityMain.class);
									activity.startActivity(intent);
								} else {
									intent.setClass(activity, ActivitySetup.class);
									activity.startActivity(intent);
								}
								activity.finish();
							} else {
								// no verified phone yet, go to phone number
								// entry
								intent.setClass(activity, ActivityPhoneNumberEntry.class);
								activity.startActivity(intent);
								activity.finish();
							}
						} else {
							// entered from third party client
							Logger2.logError("starting auth service");
							// With a stored refresh token for the client, the authenticator
							// service is started with the client flag. Otherwise ActivityAuthorize
							// opens with SINGLE_TOP, NEW_TASK and CLEAR_TOP. The login activity
							// finishes in both cases.
							if (NabuUtility.hasRefreshToken(activity, activity.tptClientFlag)) {
								intent.setClass(activity, NabuAuthenticatorService.class);
								intent.putExtra("TPT_CLIENT_FLAG", activity.tptClientFlag);
								activity.startService(intent);
							} else {
								intent.setClass(activity, ActivityAuthorize.class);
								intent.addFlags(
										Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("TPT_CLIENT_FLAG", activity.tptClientFlag);
								activity.startActivity(intent);
							}
							activity.finish();
						}
					} else {
						// user id is empty, throw error message
						intent.putExtra("ErrorCode", result);
						// On this path the activity is not finished, so the user stays on the
						// login screen.
						errorMessage = "User Id is empty";
						activity.setResult(Activity.RESULT_CANCELED);
						if (!TextUtils.isEmpty(errorMessage)) {
							Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					// Any exception in the post-login steps ends with RESULT_CANCELED, and a toast
					// appears only if errorMessage was already set.
					e.printStackTrace();
					intent.putExtra("ErrorCode", result);
					activity.setResult(Activity.RESULT_CANCELED);
					if (!TextUtils.isEmpty(errorMessage)) {
						Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// login failed
				intent.putExtra("ErrorCode", result);
				// Here result is {9999, 0} and errorMessage holds the server's authentication
				// message.
				activity.setResult(Activity.RESULT_CANCELED);
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		// The inputs are read here on the UI thread, before doInBackground runs; the username is
		// trimmed but the password is kept exactly as typed.
		username = activity.usernameInput.getText().toString().trim();
		password = activity.passwordInput.getText().toString();
		activity.progressBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	private Integer[] performLogin() {
		Integer[] result = null;
		// Email is checked first, so an identifier that passes both checks logs in as Email.
		if (NabuUtility.isValidEmail(username)) {
			try {
				SynapseAccountManager.getInstance().login(activity, username, password, LoginType.Email);
			} catch (AuthenticationException e) {
				e.printStackTrace();
				return handleAuthenticationError(e);
			}
		} else if (NabuUtility.isValidPhoneNumber(username)) {
			try {
				SynapseAccountManager.getInstance().login(activity, username, password, LoginType.Phone);
			} catch (AuthenticationException e) {
				e.printStackTrace();
				return handleAuthenticationError(e);
			}
		} else {
			// Toast goes here
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					Toast.makeText(activity.getApplicationContext(), R.string.error_username, Toast.LENGTH_SHORT).show();
				}
			});
			return result;
		}

		// Reached only when the login call did not throw.
		return onAuthenticationSuccess();
	}

	private Integer[] onAuthenticationSuccess() {
		Integer[] result = null;
		try {
			// short pause before the user data is fetched
			try {
				// Waits 200 ms before the user data is requested.
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// If this returns null, result stays null and onPostExecute shows the retry dialog.
			UserData data = SynapseAccountManager.getInstance().getUserData(activity.getApplicationContext());
			if (data != null) {
				AppSingleton.getInstance().sdkUserData = data;
				NabuUtility.saveUserDataLocally(activity, AppSingleton.getInstance().sdkUserData);

				if (data != null) {
					try {
						// Crash reports are tagged with the first email login, and errors here are
						// swallowed so they cannot abort the login.
						if (data.GetEmailLoginCount() > 0) {
							LoginData logindata = data.GetEmailLogin(0);
							com.crashlytics.android.Crashlytics.setUserIdentifier(logindata.Login);
							com.crashlytics.android.Crashlytics.setUserEmail(logindata.Login);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// the first phone login decides whether the phone is verified
				int phoneLoginCount = data.GetPhoneLoginCount();
				// With no phone login, hasVerifiedPhone stays false and result[1] is 0, which
				// leads to the phone number entry screen.
				if (phoneLoginCount > 0) {
					LoginData logindata = data.GetPhoneLogin(0);
					hasVerifiedPhone = logindata.Verified;
				}
				result = new Integer[] { 0, phoneLoginCount };
			}
		} catch (NotLoggedInException e) {
			// Not-logged-in and invalid-token errors restart the login activity and finish this
			// one with result still null, while a CopException is only logged.
			e.printStackTrace();
			NabuUtility.startLoginActivity(activity.getApplicationContext());
			activity.finish();
		} catch (CopException e) {
			Logger2.logLongError(ActivityLogin.class.getSimpleName(), e.GetMessage());
			e.printStackTrace();
		} catch (InvalidTokenException e) {
			e.printStackTrace();
			NabuUtility.startLoginActivity(activity.getApplicationContext());
			activity.finish();
		}
		return result;
	}

	private Integer[] handleAuthenticationError(AuthenticationException e) {
		// 9999 marks an authentication failure in result[0]; result[1] is 0.
		errorMessage = e.GetMessage();
		return new Integer[] { 9999, 0 };
	}
}
