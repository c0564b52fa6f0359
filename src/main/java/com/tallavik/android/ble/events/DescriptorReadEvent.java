/*
 * Bus event for a finished descriptor read. It holds the client, the descriptor and the status but
 * has no getters, so only classes in this package can read them.
 */
package com.tallavik.android.ble.events;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * A descriptor read completed; the value is on the descriptor.
 */
public class DescriptorReadEvent {
    BluetoothGatt mGatt;
    BluetoothGattDescriptor mDescriptor;
    int mStatus;

    public DescriptorReadEvent(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        mGatt = gatt;
        mDescriptor = descriptor;
        mStatus = status;
    }
}
