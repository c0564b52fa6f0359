/*
 * Runs in the background for NabuAuthenticatorService. With a network connection it tries
 * automatic login and, if that succeeds, has the service start authorization. Offline, it sends an
 * error string to the client instead. A failed login does nothing further.
 */
package com.tallavik.android.nabuutility.services;

import android.os.AsyncTask;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;

final class AuthenticatorCheckTask extends AsyncTask
{
	final NabuAuthenticatorService service;
	
	AuthenticatorCheckTask(final NabuAuthenticatorService service) {
		super();
		this.service = service;
	}
	
	/**
	 * The byte argument is ignored; this only delegates to the one-argument constructor.
	 */
	AuthenticatorCheckTask(final NabuAuthenticatorService nabuAuthenticatorService, final byte b) {
		this(nabuAuthenticatorService);
	}
	
	@Override
	protected final Object doInBackground(final Object... array) {
		if (NabuUtility.isNetworkConnected(this.service.getApplicationContext())) {
			if (SynapseAccountManager.getInstance().tryAutoLogin(this.service.getApplicationContext())) {
				Logger2.logError("logged in");
				this.service.startAuthorization();
			}
		}
		else {
			this.service.sendErrorToClient("NOT CONNECTED TO INTERNET");
		}
		return null;
	}
}
