/*
 * Turns a notification into ordered writes. getNotificationMessage picks a path by notification
 * type. Local notifications become an icon-resource write, a title write and one write per body
 * packet, all on UUID_NOTIFICATION. TPT notifications may first send icon packets and a pairing
 * packet to UUID_SETTING and an icon index to UUID_NOTIFICATION, then the same title and body
 * writes. All payloads come from BandPacketFactory. Only getStopRinging sets mAddress after
 * construction; the others pass the address to the constructor only.
 */
package com.tallavik.android.ble.queue.helpers;

import android.content.Context;

import com.tallavik.android.ble.model.BLEQueueItem;
import com.tallavik.android.ble.model.BLEReadWriteQueue;
import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.nabuutility.crypto.BandPacketFactory;
import com.tallavik.android.nabuutility.models.NabuNotification;

import java.util.ArrayDeque;
import java.util.Deque;

public class MessageQueueHelper {
    public static Deque<BLEQueueItem> getNotificationMessage(Context context, NabuNotification notification, String address) {
        // A null notification throws NullPointerException here. Any type other than TYPE_LOCAL or
        // TYPE_TPT returns null rather than an empty deque.
        if (notification.type == NabuNotification.TYPE_LOCAL) {
            return getSystemMessage(context, notification, address);
        }  else if (notification.type == NabuNotification.TYPE_TPT){
            return getCustomMessage(context, notification, address);
        }
        return null;
    }

    public static Deque<BLEQueueItem> getSystemMessage(Context context, NabuNotification notification, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();

        BLEReadWriteQueue iconQueue = new BLEReadWriteQueue(address);
        iconQueue.mType = BLEQueueItem.TYPE_WRITE;
        iconQueue.mUuid = NabuBLE.UUID_NOTIFICATION;
        iconQueue.mTag = "TAG_NOTIFICATION";
        iconQueue.data = BandPacketFactory.getInstance().buildIconResPacket(notification);
        queue.add(iconQueue);

        BLEReadWriteQueue writeHead = new BLEReadWriteQueue(address);
        writeHead.mType = BLEQueueItem.TYPE_WRITE;
        writeHead.mUuid = NabuBLE.UUID_NOTIFICATION;
        writeHead.mTag = "TAG_NOTIFICATION";
        writeHead.data = BandPacketFactory.getInstance().buildTitlePacket(notification);
        queue.add(writeHead);

        // One write item per array returned, in the returned order. An empty result leaves only
        // the icon and title writes.
        for (byte[] bodyData : BandPacketFactory.getInstance().buildBodyPackets(notification)) {
            BLEReadWriteQueue writeData = new BLEReadWriteQueue(address);
            writeData.mType = BLEQueueItem.TYPE_WRITE;
            writeData.mUuid = NabuBLE.UUID_NOTIFICATION;
            writeData.mTag = "TAG_NOTIFICATION";
            writeData.data =  bodyData;
            queue.add(writeData);
        }

        return queue;
    }

    public static Deque<BLEQueueItem> getCustomMessage(Context context, NabuNotification notification, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();

        // When icon1 is null, all three icon steps are skipped: the icon data writes, the pairing
        // write and the index write. Icon and pairing packets go to UUID_SETTING, while the index
        // goes to UUID_NOTIFICATION.
        if (notification.icon1 != null) {
            for (byte[] iconData : BandPacketFactory.getInstance().buildIconPackets(notification)) {
                BLEReadWriteQueue writeIcon = new BLEReadWriteQueue(address);
                writeIcon.mType = BLEQueueItem.TYPE_WRITE;
                writeIcon.mUuid = NabuBLE.UUID_SETTING;
                writeIcon.data = iconData;
                writeIcon.mTag = "TAG_NOTIFICATION";
                queue.add(writeIcon);
            }

            BLEReadWriteQueue pairingQueue = new BLEReadWriteQueue(address);
            pairingQueue.mType = BLEQueueItem.TYPE_WRITE;
            pairingQueue.mUuid = NabuBLE.UUID_SETTING;
            pairingQueue.mTag = "TAG_NOTIFICATION";
            pairingQueue.data = BandPacketFactory.getInstance().buildPairingPacket();
            queue.add(pairingQueue);


            BLEReadWriteQueue writeIndex = new BLEReadWriteQueue(address);
            writeIndex.mType = BLEQueueItem.TYPE_WRITE;
            writeIndex.mUuid = NabuBLE.UUID_NOTIFICATION;
            writeIndex.mTag = "TAG_NOTIFICATION";
            writeIndex.data = BandPacketFactory.getInstance().buildIconIndexPacket(notification);
            queue.add(writeIndex);
        }


        // The title and body writes are queued whether or not the icon branch ran.
        BLEReadWriteQueue writeHead = new BLEReadWriteQueue(address);
        writeHead.mType = BLEQueueItem.TYPE_WRITE;
        writeHead.mUuid = NabuBLE.UUID_NOTIFICATION;
        writeHead.mTag = "TAG_NOTIFICATION";
        writeHead.data = BandPacketFactory.getInstance().buildTitlePacket(notification);
        queue.add(writeHead);

        for (byte[] bodyData : BandPacketFactory.getInstance().buildBodyPackets(notification)) {
            BLEReadWriteQueue writeData = new BLEReadWriteQueue(address);
            writeData.mType = BLEQueueItem.TYPE_WRITE;
            writeData.mUuid = NabuBLE.UUID_NOTIFICATION;
            writeData.mTag = "TAG_NOTIFICATION";
            writeData.data =  bodyData;
            queue.add(writeData);
        }

        return queue;

    }

    public static BLEQueueItem getStopRinging(Context context, String address) {
        BLEReadWriteQueue stopRinging = new BLEReadWriteQueue(address);
        stopRinging.mType = BLEQueueItem.TYPE_WRITE;
        stopRinging.mUuid = NabuBLE.UUID_NOTIFICATION;
        BandPacketFactory.getInstance();
        // A fixed three-byte payload sent as one untagged write.
        byte[] data = {0x04,0x03,0x01};
        stopRinging.data = data;
        stopRinging.mAddress = address;
        return stopRinging;

    }
}
