/*
 * Bus event for a finished characteristic read. It exposes the client, the characteristic that
 * holds the value, and the GATT status, each through a getter.
 */
package com.tallavik.android.ble.events;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A characteristic read completed; the value is on the characteristic.
 */
public class CharacteristicReadEvent {
    BluetoothGatt mGatt;
    BluetoothGattCharacteristic mCharacteristic;
    /**
     * The raw status from the callback, stored without any success check, so subscribers must test
     * it themselves.
     */
    int mStatus;

    public CharacteristicReadEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        mGatt = gatt;
        mCharacteristic = characteristic;
        mStatus = status;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return mCharacteristic;
    }

    public int getStatus() {
        return mStatus;
    }
}
