/*
 * Builds TYPE_NOTIFY items that turn updates on or off for one characteristic each, using the
 * given enable flag and address. The methods differ in UUID and in delivery mode. Auth, setting,
 * fitness, sleep and live sleep use indications; battery and live fitness use notifications. Only
 * getAuth sets a tag, and only getSettingIndication returns its item inside a deque.
 */
package com.tallavik.android.ble.queue.helpers;

import android.content.Context;

import com.tallavik.android.ble.model.BLENotificationQueue;
import com.tallavik.android.ble.model.BLEQueueItem;
import com.tallavik.android.ble.model.NabuBLE;

import java.util.ArrayDeque;
import java.util.Deque;

public class NotificationQueueHelper {
    /**
     * Tagged TAG_AUTH, the same tag as the read that AuthenticationQueueHelper.getAuth queues
     * after it.
     */
    public static BLEQueueItem getAuth(Context context, boolean enable, String address) {
        BLENotificationQueue notificationQueue = new BLENotificationQueue(address);
        notificationQueue.mType = BLEQueueItem.TYPE_NOTIFY;
        notificationQueue.mUuid = NabuBLE.UUID_AUTH;
        notificationQueue.mTag = "TAG_AUTH";
        notificationQueue.notificationType = BLENotificationQueue.NOTIFICATION_TYPE_INDICATION;
        notificationQueue.enable = enable;
        notificationQueue.mAddress = address;
        return notificationQueue;
    }

    /**
     * Returns a one-element deque, so the result can be passed to addAll directly. No tag is set.
     */
    public static Deque<BLEQueueItem> getSettingIndication(Context context, boolean enable, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();
        BLENotificationQueue notificationQueue = new BLENotificationQueue(address);
        notificationQueue.mType = BLEQueueItem.TYPE_NOTIFY;
        notificationQueue.mUuid = NabuBLE.UUID_SETTING_INDICATION;
        notificationQueue.notificationType = BLENotificationQueue.NOTIFICATION_TYPE_INDICATION;
        notificationQueue.enable = enable;
        notificationQueue.mAddress = address;
        queue.add(notificationQueue);
        return queue;
    }

    /**
     * Uses notification rather than indication. BatteryQueueHelper calls this with enable fixed to
     * true.
     */
    public static BLEQueueItem getBattery(Context context, boolean enable, String address) {
        BLENotificationQueue notificationQueue = new BLENotificationQueue(address);
        notificationQueue.mType = BLEQueueItem.TYPE_NOTIFY;
        notificationQueue.mUuid = NabuBLE.UUID_BATTERY;
        notificationQueue.notificationType = BLENotificationQueue.NOTIFICATION_TYPE_NOTIFICATION;
        notificationQueue.enable = enable;
        notificationQueue.mAddress = address;
        return notificationQueue;
    }

    /**
     * Indication-type subscription on UUID_FITNESS, with no tag.
     */
    public static BLEQueueItem getFitness(Context context, boolean enable, String address) {
        BLENotificationQueue notificationQueue = new BLENotificationQueue(address);
        notificationQueue.mType = BLEQueueItem.TYPE_NOTIFY;
        notificationQueue.mUuid = NabuBLE.UUID_FITNESS;
        notificationQueue.notificationType = BLENotificationQueue.NOTIFICATION_TYPE_INDICATION;
        notificationQueue.enable = enable;
        notificationQueue.mAddress = address;
        return notificationQueue;
    }

    /**
     * Indication-type subscription on UUID_SLEEP, with no tag.
     */
    public static BLEQueueItem getSleep(Context context, boolean enable, String address) {
        BLENotificationQueue notificationQueue = new BLENotificationQueue(address);
        notificationQueue.mType = BLEQueueItem.TYPE_NOTIFY;
        notificationQueue.mUuid = NabuBLE.UUID_SLEEP;
        notificationQueue.notificationType = BLENotificationQueue.NOTIFICATION_TYPE_INDICATION;
        notificationQueue.enable = enable;
        notificationQueue.mAddress = address;
        return notificationQueue;
    }

    /**
     * Live fitness uses notification, while getLiveSleep below uses indication on UUID_LIVE_SLEEP.
     */
    public static BLEQueueItem getLiveFitness(Context context, boolean enable, String address) {
        BLENotificationQueue notificationQueue = new BLENotificationQueue(address);
        notificationQueue.mType = BLEQueueItem.TYPE_NOTIFY;
        notificationQueue.mUuid = NabuBLE.UUID_LIVE_FITNESS;
        notificationQueue.notificationType = BLENotificationQueue.NOTIFICATION_TYPE_NOTIFICATION;
        notificationQueue.enable = enable;
        notificationQueue.mAddress = address;
        return notificationQueue;
    }

    public static BLEQueueItem getLiveSleep(Context context, boolean enable, String address) {
        BLENotificationQueue notificationQueue = new BLENotificationQueue(address);
        notificationQueue.mType = BLEQueueItem.TYPE_NOTIFY;
        notificationQueue.mUuid = NabuBLE.UUID_LIVE_SLEEP;
        notificationQueue.notificationType = BLENotificationQueue.NOTIFICATION_TYPE_INDICATION;
        notificationQueue.enable = enable;
        notificationQueue.mAddress = address;
        return notificationQueue;
    }
}
