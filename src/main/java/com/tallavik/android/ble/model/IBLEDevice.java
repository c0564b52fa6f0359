/*
 * Contract for one BLE connection: connect, discover services, then read, write and enable
 * notifications on characteristics identified by UUID. It also covers disconnecting, closing and
 * cleaning up, plus two status queries.
 */
package com.tallavik.android.ble.model;

import android.content.Context;

import java.util.UUID;

public interface IBLEDevice {
    void connect();
    boolean discoverServices();
    void readCharacteristic(UUID serviceUUID);
    void writeCharacteristic(UUID serviceUUID, byte[] bytes);
    void setCharacteristicNotification(UUID serviceUUID, byte[] bytes, boolean isNotification);
    void closeConnection();
    void disconnectConnection();
    void cleanUp();
    boolean isConnected(Context context);
    boolean isRecentConnectionInProgress();
}
