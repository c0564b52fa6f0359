/*
 * A do-nothing IBLEDevice. Every operation returns immediately, and discoverServices, isConnected
 * and isRecentConnectionInProgress all return false. Code driving it therefore sees a device that
 * is never connected and whose service discovery always reports false, with no Bluetooth calls
 * made.
 */
package com.tallavik.android.ble.model;

import android.content.Context;

import java.util.UUID;

public class FakeBLE implements IBLEDevice {

    @Override
    public void connect() {

    }

    @Override
    public boolean discoverServices() {
        return false;
    }

    @Override
    public void readCharacteristic(UUID serviceUUID) {

    }

    @Override
    public void writeCharacteristic(UUID serviceUUID, byte[] bytes) {

    }

    @Override
    public void setCharacteristicNotification(UUID serviceUUID, byte[] bytes, boolean isIndication) {

    }

    @Override
    public void closeConnection() {

    }

    @Override
    public void disconnectConnection() {

    }

    @Override
    public void cleanUp() {

    }

    @Override
    public boolean isConnected(Context context) {
        return false;
    }

    @Override
    public boolean isRecentConnectionInProgress() {
        return false;
    }
}
