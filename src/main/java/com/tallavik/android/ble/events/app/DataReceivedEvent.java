/*
 * Event object pairing a device address with a received byte array. getData returns the same array
 * reference that was passed in.
 */
package com.tallavik.android.ble.events.app;

public class DataReceivedEvent {
    String mAddress;
    byte[] mData;

    public DataReceivedEvent(String address, byte[] data) {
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
