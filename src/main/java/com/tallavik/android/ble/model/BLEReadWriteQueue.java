/*
 * Queue item for a read or write request. The data field holds the payload bytes and is assigned
 * after construction.
 */
package com.tallavik.android.ble.model;

public class BLEReadWriteQueue extends BLEQueueItem {
    private static final long serialVersionUID = 558889575133944094L;

    public byte[] data;

    public BLEReadWriteQueue(String address) {
        super(address);
    }
}
