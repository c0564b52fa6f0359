/*
 * Bus event that carries a failed GATT client and its status; only the client has a getter.
 */
package com.tallavik.android.ble.events;

import android.bluetooth.BluetoothGatt;

/**
 * A GATT operation failed with an error status that closed the connection.
 */
public class BLEErrorEvent {
    BluetoothGatt mGatt;
    int mStatus;

    public BLEErrorEvent(BluetoothGatt gatt, int status) {
        mGatt = gatt;
        mStatus = status;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }
}
