/*
 * Keeps the splash activity given at construction. Each received intent's action is written to the
 * error log under the splash's class name. Nothing is changed or started.
 */
package com.tallavik.android.nabuutilitylite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallavik.android.nabuutility.crypto.Logger2;

/**
 * Registered by the splash screen for the ".NOTIFICATION_LISTENER" action while it is shown. No
 * sender of that action exists in the app, so a receipt is only logged.
 */
final class NotificationReceiver extends BroadcastReceiver {
	final ActivitySplash activity;

	NotificationReceiver(ActivitySplash activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Logger2.logLongError(ActivitySplash.class.getSimpleName(), intent.getAction());
	}
}
