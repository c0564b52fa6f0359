/*
 * Bus event holding the client and the characteristic whose notification switch was set. Neither
 * field has a getter, so code outside this package cannot read them.
 */
package com.tallavik.android.ble.events;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Notifications or indications of the characteristic were switched on the device.
 */
public class SetCharacteristicNotificationEvent {
    BluetoothGatt mGatt;
    BluetoothGattCharacteristic mCharacteristic;

    public SetCharacteristicNotificationEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        mGatt = gatt;
        mCharacteristic = characteristic;
    }
}
