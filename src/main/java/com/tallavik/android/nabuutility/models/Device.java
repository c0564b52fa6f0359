/*
 * Represents a scanned or paired band, adding a display name, scan record bytes, signal strength
 * and a version flag to BLEDevice. Equality is by Bluetooth address alone.
 */
package com.tallavik.android.nabuutility.models;

import java.util.Arrays;

public class Device extends BLEDevice implements Comparable<String> {

    public String name = "";
    public boolean isLatestVersion = true;

    public byte[] scanRecord;

    /**
     * RSSI (Relative Signal Strength Indicator) for a Bluetooth LE device.
     */
    public int rssi = 0;

    @Override
    public String toString() {
        return "Device [ mAddress=" + mAddress
                + ", mDeviceId=" + mDeviceId
                + ", mSerialNumber=" + mSerialNumber
                + ", mFirmwareVersion=" + mFirmwareVersion
                + ", mHardwareVersion=" + mHardwareVersion
                + ", mSKU=" + mSKU
                + ", mModelNumber=" + mModelNumber
                + ", name=" + name
                + ", isLatestVersion=" + isLatestVersion
                + ", scanRecord=" + Arrays.toString(scanRecord)
                + ", rssi=" + rssi
                + ", mConnectionState=" + mConnectionState
                + ", mAuthState=" + mAuthState
                + ", mLastUpdated=" + mLastUpdated + "]";
    }

    /**
     * Two Devices are equal when their addresses match ignoring case. This lets AppSingleton find
     * a paired entry with a probe that carries only an address. Any non-Device gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Device) {
            return (this.mAddress.equalsIgnoreCase(((Device) o).mAddress));
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(String another) {
        return 0;
    }
}
