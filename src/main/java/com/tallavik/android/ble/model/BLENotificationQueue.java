/*
 * Queue item for switching a notification or indication on or off. The enable flag and
 * notificationType are public fields that callers assign after construction.
 */
package com.tallavik.android.ble.model;

public class BLENotificationQueue extends BLEQueueItem {
    private static final long serialVersionUID = -3045829739899152088L;

    public static final int NOTIFICATION_TYPE_NOTIFICATION = 0;
    public static final int NOTIFICATION_TYPE_INDICATION = 1;
    public boolean enable;
    public int notificationType;

    public BLENotificationQueue(String address) {
        super(address);
    }
}
