/*
 * Acts as the launch screen. It turns away devices below API 18 or without Bluetooth LE, loads
 * paired devices, registers a notification receiver and asks the user to grant
 * notification-listener access before routing onward. Routing happens in proceedToNextScreen,
 * reached either directly from onCreate or from onResume after the user comes back from the
 * listener settings. That method seeds a default notification whitelist when storage has none,
 * then sends first runs to the welcome screen and returning users through a login check or
 * straight to checkBluetoothAndProceed. The Bluetooth step starts settings downloads for each
 * paired device, then either opens the main screen after a short delay or asks the system to
 * enable Bluetooth, resuming through onActivityResult with request code 200.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;

import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.NotificationWhiteListManager;
import com.tallavik.android.nabuutility.crypto.ServiceStarter;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.NotificationWhiteList;
import com.tallavik.android.nabuutility.services.CountryFinderService;
import com.tallavik.android.nabuutility.storage.AvroStorage;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.synapsesdk.LoginData;
import com.tallavik.synapsesdk.UserData;

import java.util.ArrayList;

public class ActivitySplash extends Activity {

	int sessionTimeoutMs = 21600000;// 6 hours
	Handler handler = new Handler();
	private NotificationReceiver notificationReceiver;
	
	/**
	 * Set when the user taps OK on the listener-access dialog, so the next onResume calls
	 * proceedToNextScreen; nothing here sets it back to false.
	 */
	boolean returnedFromSettings = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both mode flags live on the shared singleton and are reset on each launch; isOffLineMode
		// is set again below only when no network is found, and it later lengthens the delay
		// before the main screen.
		AppSingleton.getInstance().isEmulatorMode = false;
		AppSingleton.getInstance().isOffLineMode = false;
		
		// The action bar feature must be requested before setContentView adds content to the
		// window; the bar is then hidden.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.a_splash);
		super.onCreate(savedInstanceState);
		com.crashlytics.android.Crashlytics.start(this);

		int deviceApi = Build.VERSION.SDK_INT;
		// API level 18 is the first with Bluetooth LE support on Android; the dialog cannot be
		// cancelled, so OK, which finishes the activity, is the only way out.
		if (deviceApi < 18) {
			new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.os_not_compactible).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
		} else {
			// check for ble
			if (!isBluetoothLeSupported()) {
				new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.your_phone_do_not_support_ble_protocol_).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
			}
			else{
				// load paired devices
				AppSingleton.getInstance().loadPairedDevices(this);

				// The receiver listens for an action built from the utility package name plus
				// ".NOTIFICATION_LISTENER", and onDestroy unregisters it.
				notificationReceiver = new NotificationReceiver(this);
				IntentFilter filter = new IntentFilter();
				filter.addAction(NabuUtility.concatToString(AppConstants.utilityPackageName, ".NOTIFICATION_LISTENER"));
				registerReceiver(notificationReceiver, filter);

				// The secure setting lists the enabled notification-listener components; a
				// substring check for our package name decides whether access is granted, and a
				// null value (none enabled) counts as not granted.
				String notifyStr = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
				String ourPackageName = getPackageName();
				if (notifyStr == null || !(notifyStr.contains(ourPackageName))) {
					new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.system_notification_alert).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The activity is not finished here; once the user leaves the settings
							// screen, onResume sees returnedFromSettings and continues routing
							// without checking the setting again.
							startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
							returnedFromSettings = true;
						}
					}).show();

				} else {
					Logger2.logError("Good to go");
					ServiceStarter.startService(this, CountryFinderService.class);

					// Offline mode is only turned on here; the reset at the top of onCreate is
					// what turns it off.
					if (!NabuUtility.isNetworkConnected(this))
						AppSingleton.getInstance().isOffLineMode = true;

					proceedToNextScreen();

				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// When the API or Bluetooth LE checks end onCreate early, the receiver is never created or
		// registered and unregisterReceiver throws; the catch keeps onDestroy going.
		try{
			unregisterReceiver(notificationReceiver);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The flag is only true after the listener dialog sent the user to settings, so the first
		// resume after onCreate does not route a second time.
		if(returnedFromSettings)
			proceedToNextScreen();

		super.onResume();
	}

	void openLoginScreen() {
		startActivity(new Intent(this, ActivityLogin.class));
		finish();
	}

	private void proceedToNextScreen() {

		// load notification list here

		NotificationWhiteListManager.getInstance();

		Context ctx = getApplicationContext();

		AvroStorage storage = AvroStorage.getInstance(ctx);
		// When no whitelist is stored, a default list is built and saved, but the size logged
		// below is still the count from before that save, for example 0 on a fresh install.
		final ArrayList<NotificationWhiteList> whitelistCollection =  storage.load(new NotificationWhiteList());
		if(whitelistCollection.size()>0){
			whitelistCollection.get(0);
		}
		else{
			NotificationWhiteList newList = new NotificationWhiteList();
			newList.setDefaultWhiteList(ctx);
			storage.save(newList);
		}

		Logger2.logErrorValue(whitelistCollection.size());


		// A first run flags a time zone change, saves device info and goes to the welcome screen;
		// later runs first restore the user data into the singleton.
		if (NabuUtility.isFirstRun(this)) {
			NabuPrefs.putBoolean(this, "IS_TIME_ZONE_CHANGED", true);
			SynapseAccountManager.saveDeviceInfo(this);

			Intent i = new Intent(this, ActivityWelcome.class);
			startActivity(i);
			finish();
		} else {
			UserData userData = NabuUtility.loadUserData(this);
			AppSingleton.getInstance().sdkUserData = userData;

			try {
				// Only the first email login, at index 0, is used to tag crash reports; any
				// exception here, including one from a null userData, is caught so routing still
				// continues.
				int emailCount = userData.GetEmailLoginCount();
				if (emailCount > 0) {
					LoginData emailLoginData = userData.GetEmailLogin( 0);
					com.crashlytics.android.Crashlytics.setUserIdentifier(emailLoginData.Login);
					com.crashlytics.android.Crashlytics.setUserEmail(emailLoginData.Login);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// When online, LoginCheckTask takes over the next step; when offline, the Bluetooth
			// check runs at once.
			if (NabuUtility.isNetworkConnected(this)) {
				new LoginCheckTask(this).execute();
			} else {
				checkBluetoothAndProceed();
			}
		}
	}


    private boolean isBluetoothLeSupported() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.logErrorCode("on activity result", requestCode);

        // 200 is the request code of the Bluetooth enable request in checkBluetoothAndProceed; if
        // the user declines, the activity finishes.
        if (requestCode == 200) {
            // user would have gone into settings and turned on bluetooth.
            if (resultCode == Activity.RESULT_OK) {
                /*
                * proceed with next screen
                * */
                checkBluetoothAndProceed();

            } else {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    final void checkBluetoothAndProceed() {

        // Each paired device gets a settings download keyed by its device id; a null list skips
        // the downloads.
        if (AppSingleton.getInstance().getPairedDeviceList(this) != null) {
            for (Device dev : AppSingleton.getInstance().getPairedDeviceList(this)) {

                NabuUtility.downloadSettings(this, dev.mDeviceId);
            }
        }

        boolean isBluetoothEnabled = false;

        // Without Bluetooth LE the flag stays false, so the enable prompt below is shown.
        if (isBluetoothLeSupported()) {
            BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter ba = bm.getAdapter();
            isBluetoothEnabled = ba.isEnabled();
        }

        if (isBluetoothEnabled) {
            // set the pulse alarm
            try {
                NabuUtility.setPulseAlarm(this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For example, offline the main screen opens after 1500 ms and online after 500 ms;
            // the runnable is posted to the field handler, which is bound to the thread that
            // created the activity.
            int delay = (AppSingleton.getInstance().isOffLineMode ? 1500 : 500);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(ActivitySplash.this, ActivityMain.class);
                    startActivity(i);
                    finish();
                }
            }, delay);
        } else {
            //open bluetooth enable popup window
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The result returns to onActivityResult with code 200, which runs this method again
            // on RESULT_OK.
            startActivityForResult(enableBtIntent, 200);
        }
    }

}
