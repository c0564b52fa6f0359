/*
 * Lets the user choose sign-up, login or skip; sign-up and login are started for a result. On
 * RESULT_OK from either, the activity registers for push messaging and then opens the setup screen
 * when no devices are paired, or the main screen otherwise. Push registration reads a cached GCM
 * registration id from preferences named after ActivitySplash, drops it when it is empty or was
 * saved under another app version code, and starts GcmRegisterTask when no id remains. It also
 * starts Baidu push when NabuUtility.isBindFlagOk returns false. Any result other than RESULT_OK
 * leads to the main screen.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.requests.DeviceTokenRequest;
import com.tallavik.android.nabuutility.storage.NabuPrefs;

public class ActivityWeChatLinkStart extends Activity implements View.OnClickListener {

	Button createRazerIdButton;
	Button loginButton;
	TextView skipText;
	/**
	 * Request codes matched in onActivityResult; a RESULT_OK with any other code just finishes the
	 * activity.
	 */
	public static int loginRequestCode = 1201;
	public static int signUpRequestCode = 1202;

	GoogleCloudMessaging gcm;
	String registrationId;
	String senderId = "YOUR_GCM_SENDER_ID";
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.a_we_chat_link_start);
		super.onCreate(savedInstanceState);

		createRazerIdButton = (Button) findViewById(R.id.btnCreateRazerId);
		loginButton = (Button) findViewById(R.id.btnLogin);
		skipText = (TextView) findViewById(R.id.tvSkip);

		createRazerIdButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		skipText.setOnClickListener(this);

		if (getIntent().getBooleanExtra("FROMCREATERAZERID", false))
			skipText.setText(R.string.cancel);

	}

	/**
	 * Clears the WE_CHAT_LOGIN preference before leaving; size() is called directly, so the paired
	 * list must not be null here.
	 */
	void openNextScreen() {
		NabuPrefs.putBoolean(this, "WE_CHAT_LOGIN", false);
		Intent intent = new Intent();
		if (AppSingleton.getInstance().getPairedDeviceList(this).size() <= 0) {
			intent.setClass(this, ActivitySetup.class);
			startActivity(intent);
		} else {
			intent.setClass(this, ActivityMain.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Saves the id together with the current version code so registerInBackground can discard it
	 * after an app update; commit writes synchronously.
	 */
	void storeRegistrationId(Context context, String regId) {
		SharedPreferences prefs = getAppPreferences();
		int appVersion = getAppVersionCode(context);
		Logger2.logError("Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		editor.commit();
	}

	/**
	 * Sends the id labelled "Google Play"; RegistrationCallback only logs success or failure.
	 */
	void sendRegistrationIdToBackend(String regId) {
		new DeviceTokenRequest().send(this, regId, "Google Play", new RegistrationCallback(this));
	}

	@Override
	public void onClick(View v) {
		if (v == createRazerIdButton) {
			Intent i = new Intent(ActivityWeChatLinkStart.this, ActivitySignUp.class);
			i.putExtra("WE_CHAT_LOGIN", true);
			startActivityForResult(i, signUpRequestCode);
		} else if (v == loginButton) {
			Intent i = new Intent(ActivityWeChatLinkStart.this, ActivityLogin.class);
			i.putExtra("WE_CHAT_LOGIN", true);
			startActivityForResult(i, loginRequestCode);
		} else if (v == skipText) {
			startActivity(new Intent(this, ActivityMain.class));
			finish();
		}
	}

	/**
	 * The app's own package is always installed, so NameNotFoundException is rethrown as an
	 * unchecked exception rather than handled.
	 */
	static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Uses the preference file named after ActivitySplash, not this class, so stored registration
	 * data is keyed by that name.
	 */
	final SharedPreferences getAppPreferences() {
		return getSharedPreferences(ActivitySplash.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private void registerInBackground() {
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		boolean hasPlayServices = false;
		// A user-recoverable Play Services error leaves hasPlayServices false without finishing;
		// only unrecoverable errors call finish, and in both cases the Baidu step below still
		// runs.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			  if(resultCode==ConnectionResult.SUCCESS) {
			   hasPlayServices = true;
			  }
			  else
			  {
			   if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
			    Logger2.logLongError("NABU", "This device is not supported.");
			    finish();
			   }
			  }
              
			if(hasPlayServices)
			{
               
			   gcm = GoogleCloudMessaging.getInstance(this);
            
			   SharedPreferences prefs = getAppPreferences();
			   String id = prefs.getString("registration_id", "");
			   if (id.isEmpty()) {
			    Logger2.logError("Registration not found.");
			    id = "";
			   } else {
			    // Integer.MIN_VALUE as the default means an id stored without a version never
			    // matches. Example: an id saved at version 5 with the app now at 6 is cleared, and
			    // registration runs again.
			    int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
			    int currentVersion = getAppVersionCode(this);
			    if (registeredVersion != currentVersion) {
			     Logger2.logError("App version changed.");
			     id = "";
			    }
			   }
			   registrationId = id;
            
			   if(TextUtils.isEmpty(registrationId))
			    new GcmRegisterTask(this).execute();
			}
			else
			{
			   Logger2.logError("No valid Google Play Services APK found.");
			}
		
	
		try {
			if (!NabuUtility.isBindFlagOk(getApplicationContext())) {
				// Baidu push
				PushManager.startWork(getApplicationContext(), 0, AppConstants.baiduApiKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login and sign-up results take the same path; registration starts before openNextScreen
		// finishes this activity.
		if (resultCode == RESULT_OK) {
			if (requestCode == loginRequestCode) {
				registerInBackground();
				openNextScreen();
			} else if (requestCode == signUpRequestCode) {
				registerInBackground();
				openNextScreen();
			} else
				finish();
		} else {
			
			// Any result that is not OK, cancel included, clears activities above an existing main
			// screen before showing it.
			Intent intent = new Intent(this, ActivityMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

}
