/*
 * Event object carrying a device address and the raw bytes of a setting indication, both returned
 * exactly as passed in.
 */
package com.tallavik.android.ble.events.app;

public class SettingIndicationReceivedEvent {

    String mAddress;
    byte[] mData;
    public SettingIndicationReceivedEvent(String address, byte[] data) {
        mAddress = address;
        mData = data;
    }

    public String getAddress() {
        return mAddress;
    }

    public byte[] getData() {
        return mData;
    }
}
