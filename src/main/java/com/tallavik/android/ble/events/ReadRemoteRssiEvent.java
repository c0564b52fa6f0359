/*
 * Bus event holding the client, the RSSI and the read's status. None of them has a getter.
 */
package com.tallavik.android.ble.events;

import android.bluetooth.BluetoothGatt;

/**
 * The signal strength of the connected device was read.
 */
public class ReadRemoteRssiEvent {
    BluetoothGatt mGatt;
    int mRssi;
    int mStatus;

    public ReadRemoteRssiEvent(BluetoothGatt gatt, int rssi, int status) {
        mGatt = gatt;
        mRssi = rssi;
        mStatus = status;
    }
}
