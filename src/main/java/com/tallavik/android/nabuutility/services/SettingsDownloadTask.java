/*
 * On a background thread, hands the first device ID passed to execute to the service's download,
 * with the service also as its context; any further IDs are ignored.
 */
package com.tallavik.android.nabuutility.services;

import android.os.AsyncTask;

/**
 * Runs SynapseService's settings download for the device ID it is given.
 */
final class SettingsDownloadTask extends AsyncTask<String, Void, Void>
{
	final SynapseService service;

	SettingsDownloadTask(final SynapseService service) {
		super();
		this.service = service;
	}

	@Override
	protected final Void doInBackground(final String... deviceIds) {
		this.service.downloadBandSetting(this.service, deviceIds[0]);
		return null;
	}
}
