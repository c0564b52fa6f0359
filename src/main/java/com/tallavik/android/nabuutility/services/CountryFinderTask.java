/*
 * Calls connect on the CountryFinderService's client inside doInBackground, so the call runs off
 * the main thread. It takes no arguments and returns null.
 */
package com.tallavik.android.nabuutility.services;

import android.os.AsyncTask;

final class CountryFinderTask extends AsyncTask
{
	final CountryFinderService service;
	
	CountryFinderTask(final CountryFinderService service) {
		super();
		this.service = service;
	}

	CountryFinderTask(final CountryFinderService service, final byte b) {
		this(service);
	}

	@Override
	protected final Object doInBackground(final Object... array) {
		this.service.client.connect();
		return null;
	}
}
