/*
 * UsbCheckFragment calls showFirstPanel from Back and checkUsbPowerStatus from Check.
 */
package com.tallavik.android.nabuutilitylite.bands;

/**
 * Implemented by the activity that hosts UsbCheckFragment: back to the firmware details, or ask
 * the band whether it is on USB power before the install.
 */
public interface UsbCheckListener {
    void showFirstPanel();

    void checkUsbPowerStatus();
}
