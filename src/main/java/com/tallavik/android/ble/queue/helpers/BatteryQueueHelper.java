/*
 * Supplies two battery items: an enabled notification-type subscription to UUID_BATTERY, and a
 * single read of UUID_BATTERY tagged TAG_BATTERY.
 */
package com.tallavik.android.ble.queue.helpers;

import android.content.Context;

import com.tallavik.android.ble.model.BLEQueueItem;
import com.tallavik.android.ble.model.BLEReadWriteQueue;
import com.tallavik.android.ble.model.NabuBLE;

public class BatteryQueueHelper {
    /**
     * Always passes enable = true to NotificationQueueHelper.getBattery.
     */
    public static BLEQueueItem getBatteryIndication(Context context, String address) {
        return NotificationQueueHelper.getBattery(context, true, address);
    }

    public static BLEQueueItem getBatteryLevel(Context context, String address) {
        // Read battery level
        BLEReadWriteQueue batteryQueue = new BLEReadWriteQueue(address);
        batteryQueue.mAddress = address;
        batteryQueue.mType = BLEQueueItem.TYPE_READ;
        batteryQueue.mUuid = NabuBLE.UUID_BATTERY;
        batteryQueue.mTag = "TAG_BATTERY";
        return batteryQueue;
    }
}
