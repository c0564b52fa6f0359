/*
 * Points the incoming intent at GcmIntentService in this package, keeping its extras. It starts
 * the service through WakefulBroadcastReceiver, which keeps the device awake until the service
 * calls completeWakefulIntent.
 */
package com.tallavik.android.nabuutilitylite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM pushes and hands each one to GcmIntentService, holding a wake lock until the
 * service has handled it.
 */
public class GcmBroadcastReceiver extends android.support.v4.content.WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(service));
	}
}
