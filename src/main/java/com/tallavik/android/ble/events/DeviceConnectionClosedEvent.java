/*
 * Bus event that names a closed device only by its address string; no client object comes with it.
 */
package com.tallavik.android.ble.events;

/**
 * The GATT client of the device at the given address was closed.
 */
public class DeviceConnectionClosedEvent {
    String mAddress;

    public DeviceConnectionClosedEvent(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }
}
