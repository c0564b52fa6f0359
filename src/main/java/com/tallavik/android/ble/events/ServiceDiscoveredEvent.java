/*
 * Bus event for finished discovery. It exposes the client and the status, so a subscriber can look
 * up services on that same client.
 */
package com.tallavik.android.ble.events;

import android.bluetooth.BluetoothGatt;

/**
 * Service discovery finished on the given client with the given status.
 */
public class ServiceDiscoveredEvent {
    BluetoothGatt mGatt;
    int mStatus;

    public ServiceDiscoveredEvent(BluetoothGatt gatt, int status) {
        mGatt = gatt;
        mStatus = status;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public int getStatus() {
        return mStatus;
    }
}
