/*
 * Builds the home screen, wires every button to onClick, and registers a DownloadReceiver on the
 * local broadcast named by AppConstants.synapseServiceName until onDestroy. Each button either
 * swaps a fragment into baseLayout with a back-stack entry or starts another activity. On resume
 * the current band is connected after a one-second delay. As NotificationSettingsCallback, the
 * activity forwards settings writes, tests and reads for the current band to the helpers it
 * inherits.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.resources.Layouts;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutilitylite.bands.AboutFragment;
import com.tallavik.android.nabuutilitylite.bands.DownloadFragment;
import com.tallavik.android.nabuutilitylite.bands.EditProfileFragment;
import com.tallavik.android.nabuutilitylite.bands.ManageBandsFragment;
import com.tallavik.android.nabuutilitylite.bands.NotificationSettingsCallback;
import com.tallavik.android.nabuutilitylite.bands.NotificationSettingsFragment;
import com.tallavik.android.nabuutilitylite.bands.SleepSettingsFragment;

/**
 * The home screen every start route ends on. Its sections are hosted in baseLayout, the apps list
 * first; the buttons open the other sections and the band screens.
 */
public class ActivityMain extends BaseActivity implements NotificationSettingsCallback, View.OnClickListener {

	/**
	 * The receiver for settings downloads (a DownloadReceiver, which unregisters itself).
	 */
	BroadcastReceiver downloadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(Layouts.activity_main);
		super.onCreate(savedInstanceState);

		int[] buttons = {R.id.btnApps, R.id.btnBands, R.id.btnNotifications, R.id.btnEmulator, R.id.btnAbout, R.id.btnProfile,
				R.id.btnDeviceDetails, R.id.btnAlarm, R.id.btnSleepMode, R.id.btnCustomize, R.id.btnSocial, R.id.btnCreateAccount};
		// Every id in the array must exist in the layout, or findViewById returns null and the
		// loop throws.
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}

		// The apps list is refreshed when a settings download completes.
		downloadReceiver = new DownloadReceiver(this);
		// Registered here and removed in onDestroy, so the receiver lives as long as the activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(AppConstants.synapseServiceName));

		// Only a fresh start adds the first section; after recreation the fragment manager
		// restores the section that was shown, and adding again would stack a duplicate.
		if (savedInstanceState == null) {
			// Added without a back-stack entry, so back from this first section leaves the
			// activity.
			getFragmentManager().beginTransaction()
					.add(R.id.baseLayout, new DownloadFragment(), DownloadFragment.class.getCanonicalName()).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// As the band screens do: a second after resume the current band is connected, unless it
		// already is; its settings are written once it authenticates.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Read when the delay ends, not when the runnable was posted, so a band switched
				// within that second is the one connected.
				Device device = AppSingleton.getInstance().getCurrentDevice(getApplicationContext());
				// Connected devices are matched by MAC address; with no current band nothing is
				// queued.
				if (device != null && !AppSingleton.getInstance().getConnectedDevice().contains(device.mAddress)) {
					queueDelayedForDevice(device);
				}
			}
		}, 1000);
	}

	@Subscribe
	public void onAuthCompleted(AuthenticationCompletedEvent event) {
		onAuthenticationCompleted(event);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each section button makes a new fragment, so pressing the section already shown adds
		// another back-stack entry.
		if (id == R.id.btnApps) {
			showSection(new DownloadFragment());
		} else if (id == R.id.btnBands) {
			showSection(new ManageBandsFragment());
		} else if (id == R.id.btnNotifications) {
			showSection(new NotificationSettingsFragment());
		} else if (id == R.id.btnEmulator) {
			showSection(new SleepSettingsFragment());
		} else if (id == R.id.btnAbout) {
			showSection(new AboutFragment());
		} else if (id == R.id.btnProfile) {
			showSection(new EditProfileFragment());
		} else if (id == R.id.btnDeviceDetails) {
			openScreen(ActivityDeviceDetails.class);
		} else if (id == R.id.btnAlarm) {
			openScreen(ActivityAlarmMode.class);
		} else if (id == R.id.btnSleepMode) {
			openScreen(ActivitySleepMode.class);
		} else if (id == R.id.btnCustomize) {
			openScreen(ActivityCustomizeNabu.class);
		} else if (id == R.id.btnSocial) {
			openScreen(ActivitySocialSettings.class);
		} else if (id == R.id.btnCreateAccount) {
			openScreen(ActivityWeChatCreateRazerId.class);
		}
	}

	/**
	 * Opens a band screen of this package.
	 */
	final void openScreen(Class<?> activity) {
		// Each press starts a new instance, because no launch flags are set.
		startActivity(new Intent(this, activity));
	}

	/**
	 * Replaces the shown section; back returns to the previous one.
	 */
	final void showSection(Fragment fragment) {
		// The tag is the fragment's class name, the same form the first section uses, so
		// findFragmentByTag can look up any section by its class.
		getFragmentManager().beginTransaction()
				.replace(R.id.baseLayout, fragment, fragment.getClass().getCanonicalName())
				.addToBackStack(null).commit();
	}

	// Notification settings: the fragment has saved the settings of the current band; these send
	// them to it.

	@Override
	public void onSettingsChanged() {
		// DND and vibration are part of the basic settings.
		applySettings(BandSettingsFactory.SettingType.BASIC);
	}

	@Override
	public void testSettings(BandSettings tmpSettings, BandSettingsFactory.SettingType setting) {
		// Sends the fragment's temporary settings, not the stored ones, for the given part only.
		writeSettings(AppSingleton.getInstance().getCurrentDevice(this), setting, tmpSettings);
	}

	@Override
	public void applySettings(BandSettingsFactory.SettingType setting) {
		// The current band is looked up on each call; the inherited overload does the write.
		applySettings(AppSingleton.getInstance().getCurrentDevice(this), setting);
	}

	@Override
	public void onFragmentReady() {
		// The band's own DND and sleep state are read, so the stored settings follow the band.
		queueReadDndAndSleep(AppSingleton.getInstance().getCurrentDeviceMacAddress(this));
	}
}
