/*
 * Groups a device address with its deque of pending BLE operations and a job type: connect, send
 * command or disconnect, defaulting to send command. mLastUpdated is a millisecond timestamp that
 * callers set. isProcessTimeOut measures it against a fixed five-second limit, and
 * resetLastUpdated turns that check off again.
 */
package com.tallavik.android.ble.model;

import java.io.Serializable;
import java.util.Deque;

public class DeviceQueueItem implements Serializable {
    private static final long serialVersionUID = -5777051533282994046L;
	public String mAddress;
	public Deque<BLEQueueItem> mBleQueue;
	public int mType = TYPE_SEND_COMMAND;
	/**
	 * -1 means no timestamp has been recorded, which disables the timeout check.
	 */
	public long mLastUpdated = -1;
	public static final int TYPE_CONNECT = 0,
							TYPE_SEND_COMMAND = 1,
							TYPE_DISCONNECT = 2;
	
	/**
	 * The deque is stored by reference, so the caller and this item work on the same queue.
	 */
	public DeviceQueueItem(String address, Deque<BLEQueueItem> bleQueue) {
		mAddress = address;
		mBleQueue = bleQueue;
	}

    public DeviceQueueItem(String address, Deque<BLEQueueItem> bleQueue, int type) {
	    mAddress = address;
	    mBleQueue = bleQueue;
	    mType = type;
    }

	public void resetLastUpdated() {
		mLastUpdated = -1;
	}
	
	/**
	 * True only once a timestamp is set and strictly more than 5000 ms have passed since it. A
	 * timestamp of 10000 checked at 15001 gives true, but checked at 15000 gives false.
	 */
	public boolean isProcessTimeOut() {
		if (mLastUpdated != -1 && (System.currentTimeMillis() - mLastUpdated) > 5000) {
			return true;
		}
		return false;
	}
	
	@Override
    public String toString() {
		return "DeviceQueueItem [mAddress=" + mAddress + ", mBleQueue=" + mBleQueue + ", mType=" + getDeviceType(mType) + ", mLastUpdated=" + mLastUpdated + "]";
    }

    private String getDeviceType(int type) {
	    String deviceType = "";
	    switch (type) {
        case TYPE_SEND_COMMAND:
            deviceType = "TYPE_CONNECT";
            break;
            
        case TYPE_DISCONNECT:
            deviceType = "TYPE_DISCONNECT";
            break;
	    }
	    return deviceType;
    }
}
