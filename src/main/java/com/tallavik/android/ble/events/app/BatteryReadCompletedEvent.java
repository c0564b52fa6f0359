/*
 * Event object carrying a device address and the raw battery bytes, from which a battery
 * percentage is derived each time it is asked for.
 */
package com.tallavik.android.ble.events.app;

import com.tallavik.android.nabuutility.crypto.NabuUtility;

public class BatteryReadCompletedEvent {
    String mAddress;
    double mPercentage;
    byte[] mData;

    public BatteryReadCompletedEvent(String address, byte[] data) {
        mAddress = address;
        mData = data;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Converts only the first byte through NabuUtility.unsignedByte and returns it as text. Null
     * or empty data gives "0", and so does any value outside 0 to 100, so a converted 150 becomes
     * "0".
     */
    public String getPercentage() {
        int percentage = 0;
        if (mData != null && mData.length > 0) {
            try {
                percentage = NabuUtility.unsignedByte(mData[0]);
                if (percentage < 0 || percentage > 100) {
                    percentage = 0;
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        return String.valueOf(percentage);
    }
}
