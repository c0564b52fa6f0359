/*
 * Event object carrying the BLEDevice whose authentication has completed, exposed read-only
 * through a single getter.
 */
package com.tallavik.android.ble.events.app;

import com.tallavik.android.nabuutility.models.BLEDevice;

public class AuthenticationCompletedEvent {
    BLEDevice device;

    public AuthenticationCompletedEvent(BLEDevice device) {
        this.device = device;
    }

    public BLEDevice getDevice() {
        return device;
    }
}
