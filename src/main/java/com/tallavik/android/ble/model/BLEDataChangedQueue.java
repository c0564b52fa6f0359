/*
 * Queue item subtype that marks a data-changed entry and adds nothing beyond the base item's
 * address.
 */
package com.tallavik.android.ble.model;

public class BLEDataChangedQueue extends BLEQueueItem {
    private static final long serialVersionUID = 1667219724718879000L;

    public BLEDataChangedQueue(String address) {
        super(address);
    }
}
