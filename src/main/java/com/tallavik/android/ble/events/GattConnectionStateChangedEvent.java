/*
 * Bus event that relays one connection-state callback. The client, the status and the new state
 * are kept exactly as the callback gave them and are exposed by getters, so subscribers see the
 * callback's own arguments.
 */
package com.tallavik.android.ble.events;

import android.bluetooth.BluetoothGatt;

/**
 * GATT connection state change of one client, with the status and the new profile state.
 */
public class GattConnectionStateChangedEvent {
    BluetoothGatt mGatt;
    int mStatus;
    int mNewState;

    public GattConnectionStateChangedEvent(BluetoothGatt gatt, int status, int newState) {
        mGatt = gatt;
        mStatus = status;
        mNewState = newState;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getNewState() {
        return mNewState;
    }
}
