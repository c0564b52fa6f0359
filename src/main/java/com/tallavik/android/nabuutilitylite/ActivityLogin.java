/*
 * Checks the two fields on the phone, then starts one of two background tasks: MergeAccountTask
 * with the username and password in WeChat mode, LoginTask otherwise. The extras are read once in
 * onCreate; the third-party flag is passed on to sign-up, and sign-up is hidden in WeChat mode.
 * The GCM helpers register with Google Cloud Messaging, report the id through DeviceTokenRequest,
 * and keep it with the app's version code in the splash screen's preferences.
 */
package com.tallavik.android.nabuutilitylite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.nabuutility.callbacks.DeviceTokenCallback;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.requests.DeviceTokenRequest;

import java.io.IOException;

/**
 * Sign in with an email address or phone number and a password. Opened by ActivityWeChatLinkStart
 * with WE_CHAT_LOGIN, the same credentials are merged into the WeChat account instead, and the
 * screen returns RESULT_OK; with TPT_CLIENT_FLAG the login goes on to a third-party authorization.
 */
public class ActivityLogin extends BaseActivity {

	EditText usernameInput;
	EditText passwordInput;
	View progressBar;
	Button loginButton;
	TextView signUpView;

	String tptClientFlag;
	/**
	 * Stays false when the screen opens without extras or without WE_CHAT_LOGIN.
	 */
	boolean weChatLogin = false;
	/**
	 * The activity itself, kept for the background registration task, which runs after onCreate.
	 */
	Context context;

	GoogleCloudMessaging gcmClient;
	String registrationId;
	String senderId = "YOUR_GCM_SENDER_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.a_login);
		super.onCreate(savedInstanceState);
		context = this;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tptClientFlag = bundle.getString("TPT_CLIENT_FLAG");
			// getBoolean gives false for a missing key.
			weChatLogin = bundle.getBoolean("WE_CHAT_LOGIN");
		}

		usernameInput = (EditText) findViewById(R.id.etUsername);
		passwordInput = (EditText) findViewById(R.id.etPassword);
		progressBar = findViewById(R.id.pgBar);
		loginButton = (Button) findViewById(R.id.btnLogin);
		signUpView = (TextView) findViewById(R.id.tvSignUp);

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the username is trimmed; the password is taken exactly as typed, spaces
				// included.
				String username = usernameInput.getText().toString().trim();
				String password = passwordInput.getText().toString();
				// Both fields are needed before anything is sent.
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(ActivityLogin.this, R.string.error_email_phone, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(ActivityLogin.this, R.string.error_password, Toast.LENGTH_SHORT).show();
				} else if (weChatLogin) {
					new MergeAccountTask(ActivityLogin.this).execute(username, password);
				} else {
					new LoginTask(ActivityLogin.this).execute();
				}
			}
		});

		signUpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityLogin.this, ActivitySignUp.class);
				// Sign-up gets the flag only when one is set, so a plain login opens it without
				// the extra.
				if (!TextUtils.isEmpty(tptClientFlag)) {
					intent.putExtra("TPT_CLIENT_FLAG", tptClientFlag);
				}
				startActivity(intent);
			}
		});
		// Linking a WeChat account to a new account is the link screen's "create" choice.
		if (weChatLogin) {
			signUpView.setVisibility(View.GONE);
		}
	}

	/**
	 * False when Play services are missing; GCM registration is then skipped.
	 */
	boolean checkPlayServices() {
		// A user-recoverable error also returns false but is not logged.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Logger2.logLongError("NABU", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * The stored id, or an empty string when none is stored or it was stored by another app
	 * version.
	 */
	String getRegistrationId(Context context) {
		SharedPreferences prefs = getAppPreferences();
		String id = prefs.getString("registration_id", "");
		// The empty default means nothing has been stored.
		if (id.isEmpty()) {
			Logger2.logError("Registration not found.");
			return "";
		}
		// With Integer.MIN_VALUE as the default, a missing version matches no real version code
		// and counts as changed.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		// A stored version that differs from the running one returns empty, so the caller treats
		// the app as unregistered.
		if (registeredVersion != ActivityWeChatLinkStart.getAppVersionCode(context)) {
			Logger2.logError("App version changed.");
			return "";
		}
		return id;
	}

	void registerInBackground() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The client is created on the background thread the first time and reused by
					// later registrations.
					if (gcmClient == null) {
						gcmClient = GoogleCloudMessaging.getInstance(context);
					}
					// register blocks, hence the background thread. An IOException skips both the
					// send and the store, so getRegistrationId keeps returning empty.
					registrationId = gcmClient.register(senderId);
					sendRegistrationIdToBackend(registrationId);
					// Storing does not wait for onResult or onError, so the id is kept even when
					// the server report fails.
					storeRegistrationId(context, registrationId);
				} catch (IOException e) {
					Logger2.logLongError("GCM", e.getMessage());
				}
				return null;
			}
		}.execute();
	}

	void storeRegistrationId(Context context, String regId) {
		SharedPreferences.Editor editor = getAppPreferences().edit();
		editor.putString("registration_id", regId);
		// The version code is kept with the id so that getRegistrationId can detect an app update.
		editor.putInt("appVersion", ActivityWeChatLinkStart.getAppVersionCode(context));
		// commit finishes the write before returning; it runs on the background task's thread.
		editor.commit();
	}

	void sendRegistrationIdToBackend(String regId) {
		new DeviceTokenRequest().send(this, regId, "Google Play", new DeviceTokenCallback() {
			@Override
			public void onResult(Boolean result) {
				// Both outcomes are only logged; nothing is retried.
				Logger2.logError("GCM Server regid success");
			}

			@Override
			public void onError(String message) {
				Logger2.logLongError("GCM Server regid failed", message);
			}
		});
	}

	/**
	 * The same preferences file as ActivityWeChatLinkStart's, so both read one stored registration.
	 */
	final SharedPreferences getAppPreferences() {
		return getSharedPreferences(ActivitySplash.class.getSimpleName(), Context.MODE_PRIVATE);
	}
}
