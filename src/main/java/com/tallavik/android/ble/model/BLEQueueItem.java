/*
 * Base queue entry for one BLE operation. It records the target address, an operation type code, a
 * characteristic UUID, a tag and a batch flag, all as public mutable fields. Subclasses add a
 * payload or notification settings. It is Serializable, and its toString prints the type code by
 * name.
 */
package com.tallavik.android.ble.model;

import java.io.Serializable;
import java.util.UUID;

public class BLEQueueItem implements Serializable, Comparable<BLEQueueItem> {

    private static final long serialVersionUID = -405237495000098927L;

    public static final int TYPE_READ = 0;
    public static final int TYPE_WRITE = 1;

    public static final int TYPE_NOTIFY = 2;
    public static final int TYPE_IDLE = 3;

    public String mAddress;
    public int mType;
    public UUID mUuid;
    public String mTag;
    public boolean mIsBatchRequest = false;

    /**
     * Only the address is set here. mType stays 0, which is TYPE_READ, and mUuid and mTag stay
     * null until the caller assigns them.
     */
    public BLEQueueItem(String address) {
        mAddress = address;
    }

    @Override
    public int compareTo(BLEQueueItem another) {
        // Only tells whether the two items share a UUID: it returns 0 when they do and 1
        // otherwise, whichever item is the receiver, so it gives no ordering. A null mUuid on the
        // argument throws NullPointerException.
        return another.mUuid.equals(mUuid)? 0:1;
    }

    @Override
    public String toString() {
        return "BLEQueueItem [mAddress=" + mAddress + ", type=" + getType(mType) + ", uuid=" + mUuid + ", tag=" + mTag + ", isBatchRequest=" + mIsBatchRequest + "]";
    }

    /**
     * Maps the four TYPE_ codes to their names; any other value yields an empty string.
     */
    private String getType(int type) {
        String requestType = "";
        switch (type) {
        case TYPE_READ:
            requestType = "TYPE_READ";
            break;
        case TYPE_WRITE:
            requestType = "TYPE_WRITE";
            break;
        case TYPE_NOTIFY:
            requestType = "TYPE_NOTIFY";
            break;
        case TYPE_IDLE:
            requestType = "TYPE_IDLE";
            break;
        }
        
        return requestType;
    }
}
