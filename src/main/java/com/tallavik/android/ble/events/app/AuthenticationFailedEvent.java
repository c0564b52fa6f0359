/*
 * Event object describing a failed authentication: the BLEDevice involved plus an integer error
 * code and a text message. All three are set once in the constructor and read back through
 * getters.
 */
package com.tallavik.android.ble.events.app;

import com.tallavik.android.nabuutility.models.BLEDevice;

public class AuthenticationFailedEvent {

    BLEDevice device;
    int errorCode;
    String errorMessage;

    public AuthenticationFailedEvent(BLEDevice device, int errorCode, String errorMessage) {
        this.device = device;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public BLEDevice getDevice() {
        return device;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
