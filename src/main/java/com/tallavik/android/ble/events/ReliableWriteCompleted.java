/*
 * Bus event holding the client and the transaction status, with no getters, so only this package
 * reads them.
 */
package com.tallavik.android.ble.events;

import android.bluetooth.BluetoothGatt;

/**
 * A reliable write transaction completed with the given status.
 */
public class ReliableWriteCompleted {
    BluetoothGatt mGatt;
    int mStatus;

    public ReliableWriteCompleted(BluetoothGatt gatt, int status) {
        mGatt = gatt;
        mStatus = status;
    }
}
