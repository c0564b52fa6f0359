/*
 * Bus event for a finished descriptor write. It exposes the client, the descriptor and the status
 * through getters.
 */
package com.tallavik.android.ble.events;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * A descriptor write completed; the written value is on the descriptor.
 */
public class DescriptorWriteEvent {
    BluetoothGatt mGatt;
    BluetoothGattDescriptor mDescriptor;
    /**
     * The raw status from the callback, kept unchanged; no check against a success value is made
     * here.
     */
    int mStatus;

    public DescriptorWriteEvent(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        mGatt = gatt;
        mDescriptor = descriptor;
        mStatus = status;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public BluetoothGattDescriptor getDescriptor() {
        return mDescriptor;
    }

    public int getStatus() {
        return mStatus;
    }
}
