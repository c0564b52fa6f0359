/*
 * Bus event for a finished characteristic write. It exposes the client, the characteristic and the
 * GATT status through getters.
 */
package com.tallavik.android.ble.events;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A characteristic write completed; the written value is on the characteristic.
 */
public class CharacteristicWriteEvent {
    BluetoothGatt mGatt;
    BluetoothGattCharacteristic mCharacteristic;
    /**
     * The raw status from the callback, stored as given, so the event is posted whether or not the
     * write succeeded.
     */
    int mStatus;

    public CharacteristicWriteEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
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
