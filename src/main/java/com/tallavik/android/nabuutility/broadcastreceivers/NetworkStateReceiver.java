/*
 * Turns the connectivity broadcast into a bus event with one of two states; no other network
 * details are passed on.
 */
package com.tallavik.android.nabuutility.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tallavik.android.ble.BleEventBus;
import com.tallavik.android.ble.events.app.NetworkConnectionStateChangedEvent;

/**
 * Posts each connectivity change to the app's bus as connected or disconnected.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // A missing EXTRA_NO_CONNECTIVITY counts as false, so the event reports connected. The
            // network type and other extras are not read.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            BleEventBus.getInstance().post(new NetworkConnectionStateChangedEvent(noConnectivity
                    ? NetworkConnectionStateChangedEvent.STATE_DISCONNECTED
                    : NetworkConnectionStateChangedEvent.STATE_CONNECTED));
        }
    }
}
