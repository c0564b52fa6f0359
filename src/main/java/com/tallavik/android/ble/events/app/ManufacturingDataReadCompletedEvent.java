/*
 * Event object carrying the BLEDevice whose manufacturing data read has completed; getDevice
 * returns it as given.
 */
package com.tallavik.android.ble.events.app;

import com.tallavik.android.nabuutility.models.BLEDevice;

public class ManufacturingDataReadCompletedEvent {
    BLEDevice device;

    public ManufacturingDataReadCompletedEvent(BLEDevice device) {
        this.device = device;
    }

    public BLEDevice getDevice() {
        return device;
    }
}
