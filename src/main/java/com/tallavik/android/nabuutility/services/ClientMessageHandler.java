/*
 * Handles messages sent to NabuAuthenticatorService. For what code 199 it saves the message
 * through MessengerHelper, copies clientId, scope and sessionToken from the message data into the
 * service and starts AuthenticatorRouteTask. Every other code goes to the default Handler
 * behaviour.
 */
package com.tallavik.android.nabuutility.services;

import android.os.Handler;
import android.os.Message;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.models.MessengerHelper;

public final class ClientMessageHandler extends Handler
{
	final NabuAuthenticatorService service;
	
	public ClientMessageHandler(final NabuAuthenticatorService service) {
		super();
		this.service = service;
	}
	
	@Override
	public final void handleMessage(final Message message) {
		switch (message.what) {
			default: {
				super.handleMessage(message);
				break;
			}
			case 199: {
				try {
					Logger2.logError("received_client_data");
					MessengerHelper.getHelper().saveMessage(message);
					this.service.clientId = message.getData().getString("client" + "Id");
					this.service.scope = message.getData().getString("scope");
					this.service.sessionToken = message.getData().getString("session" + "Token");
					// Runs after the fields are set because the route task reads service.clientId.
					// Any exception in this case is printed and the message is dropped.
					new AuthenticatorRouteTask(this.service).execute(new Void[0]);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
