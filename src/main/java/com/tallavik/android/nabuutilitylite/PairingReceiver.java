/*
 * Filters SynapseService broadcasts by comparing the DEVICE_ID extra with ActivitySetup.device,
 * then drives the activity. A finished download calls applySettings with SettingType.ALL before
 * openPersonalize. An error calls showPairingFailed and copies the message into PairingFragment's
 * status text.
 */
package com.tallavik.android.nabuutilitylite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory.SettingType;
import com.tallavik.android.nabuutilitylite.bands.PairingFragment;

/**
 * Waits for SynapseService's settings download of the band just paired: once the settings are
 * in, they are written to the band and setup moves on to personalize; a failed download shows the
 * error with retry.
 */
final class PairingReceiver extends BroadcastReceiver {
	final ActivitySetup activity;

	PairingReceiver(ActivitySetup activity) {
		this.activity = activity;
	}

	PairingReceiver(ActivitySetup activity, byte b) {
		this(activity);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only the download of the band being paired counts; uploads and other bands are ignored.
		if (activity.device == null || !TextUtils.equals(intent.getStringExtra("DEVICE_ID"), activity.device.mDeviceId)) {
			return;
		}
		// DOWNLOAD_COMPLETED is checked first, so a broadcast that carries both it and an error
		// counts as success.
		if (intent.getBooleanExtra("DOWNLOAD_COMPLETED", false)) {
			// The band's first sync: the downloaded settings are written to it, and its records
			// switched on.
			activity.applySettings(activity.device, SettingType.ALL);
			activity.openPersonalize();
		} else if (intent.hasExtra("ERROR_MESSAGE") && !intent.getBooleanExtra("UPLOAD_COMPLETED", false)) {
			final String message = intent.getStringExtra("ERROR_MESSAGE");
			Logger2.logLongError(ActivitySetup.TAG3, "Settings download failed: " + message);
			activity.showPairingFailed();
			// The fragment is found by its canonical class name, so it must have been added under
			// that tag. When it is gone or the message is empty, the status text keeps whatever
			// showPairingFailed set.
			PairingFragment fragment = (PairingFragment) activity.getFragmentManager().findFragmentByTag(PairingFragment.class.getCanonicalName());
			if (fragment != null && !TextUtils.isEmpty(message)) {
				fragment.statusText.setText(message);
			}
		}
	}
}
