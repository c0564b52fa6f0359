/*
 * Bus event that pairs a GATT client with the characteristic that changed. It holds the
 * characteristic object by reference, and subscribers read the new value from that object.
 */
package com.tallavik.android.ble.events;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The device sent a notification or indication; the new value is on the characteristic.
 */
public class CharacteristicChangedEvent {
    BluetoothGatt mGatt;
    BluetoothGattCharacteristic mCharacteristic;

    public CharacteristicChangedEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        mGatt = gatt;
        mCharacteristic = characteristic;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return mCharacteristic;
    }
}
