/*
 * Event object naming the disconnected device by its address string, which is set in the
 * constructor.
 */
package com.tallavik.android.ble.events.app;

public class DeviceDisconnectEvent {
    String mAddress;

    public DeviceDisconnectEvent(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }
}
