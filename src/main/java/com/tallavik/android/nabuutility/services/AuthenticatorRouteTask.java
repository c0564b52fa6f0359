/*
 * Decides off the main thread where the authenticator flow goes next. Offline, it reports an error
 * to the client. If automatic login succeeds and a refresh token is stored for the service's
 * clientId, it starts authorization directly. If login succeeds but there is no token, it opens
 * the authorize activity. If login fails, it opens the login activity.
 */
package com.tallavik.android.nabuutility.services;

import android.content.Intent;
import android.os.AsyncTask;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;

final class AuthenticatorRouteTask extends AsyncTask
{
	final NabuAuthenticatorService service;
	
	AuthenticatorRouteTask(final NabuAuthenticatorService service) {
		super();
		this.service = service;
	}
	
	AuthenticatorRouteTask(final NabuAuthenticatorService nabuAuthenticatorService, final byte b) {
		this(nabuAuthenticatorService);
	}
	
	private Void routeToNextScreen() {
		try {
			if (!NabuUtility.isNetworkConnected(this.service.getApplicationContext())) {
				this.service.sendErrorToClient("NOT CONNECTED TO INTERNET");
			}
			else if (SynapseAccountManager.getInstance().tryAutoLogin(this.service.getApplicationContext())) {
				if (NabuUtility.hasRefreshToken(this.service, this.service.clientId)) {
					this.service.startAuthorization();
				}
				else {
					// The activity class is looked up by name as the app's package name plus
					// ActivityAuthorize. If that class is not found, the catch below prints the
					// exception, no activity is started and the task returns null.
					final Intent intent = new Intent(this.service, Class.forName(this.service.getPackageName() + ".ActivityAuthorize"));
					// The new-task flag is needed to start an activity from a service.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					// The opened activity receives the service's clientId under TPT_CLIENT_FLAG;
					// the login branch below passes it the same way.
					intent.putExtra("TPT_CLIENT_FLAG", this.service.clientId);
					this.service.startActivity(intent);
				}
			}
			else {
				final Intent intent = new Intent(this.service, Class.forName(this.service.getPackageName() + ".ActivityLogin"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("TPT_CLIENT_FLAG", this.service.clientId);
				this.service.startActivity(intent);
			}
		}
		catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected final Object doInBackground(final Object... array) {
		return this.routeToNextScreen();
	}
}
