/*
 * Event object that identifies, by address string only, the device whose default authentication
 * completed.
 */
package com.tallavik.android.ble.events.app;

public class DefaultAuthenticationCompletedEvent {
    String mAddress;

    public DefaultAuthenticationCompletedEvent(String address) {
        this.mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }

}
