/*
 * Same shape as the download task: the first ID passed to execute goes to uploadBandSetting on a
 * background thread, with the service as context.
 */
package com.tallavik.android.nabuutility.services;

import android.os.AsyncTask;

/**
 * Runs SynapseService's settings upload for the device ID it is given.
 */
final class SettingsUploadTask extends AsyncTask<String, Void, Void>
{
	final SynapseService service;

	SettingsUploadTask(final SynapseService service) {
		super();
		this.service = service;
	}

	@Override
	protected final Void doInBackground(final String... deviceIds) {
		this.service.uploadBandSetting(this.service, deviceIds[0]);
		return null;
	}
}
