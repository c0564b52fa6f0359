/*
 * Turns the adapter's state-change broadcast into a bus event, which is delivered on the main
 * thread.
 */
package com.tallavik.android.nabuutility.broadcastreceivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallavik.android.ble.BleEventBus;
import com.tallavik.android.ble.events.app.BluetoothStateChangedEvent;

/**
 * Posts each Bluetooth adapter state change (BluetoothAdapter.STATE_*) to the app's bus.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // ERROR is the default, so an intent that lacks the state extra still posts an event,
            // with BluetoothAdapter.ERROR as its state.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            BleEventBus.getInstance().post(new BluetoothStateChangedEvent(state));
        }
    }
}
