/*
 * Builds ordered deques of BLE queue items for the auth characteristic, with every item stamped
 * with the given device address. getAuth pairs an indication subscription, built by
 * NotificationQueueHelper, with a read. getWriteAuth and getUpdateKey queue writes, and each write
 * is followed by a TYPE_IDLE data-changed item under the same tag. Key bytes come from
 * BandDataParser and are wrapped into an encrypted packet by BandPacketFactory. ArrayDeque
 * iterates in insertion order, so the order of the add calls is the order a caller reading from
 * the head sees.
 */
package com.tallavik.android.ble.queue.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.tallavik.android.ble.model.BLEDataChangedQueue;
import com.tallavik.android.ble.model.BLEQueueItem;
import com.tallavik.android.ble.model.BLEReadWriteQueue;
import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.nabuutility.crypto.BandDataParser;
import com.tallavik.android.nabuutility.crypto.BandPacketFactory;

import java.util.ArrayDeque;
import java.util.Deque;

public class AuthenticationQueueHelper {
    /**
     * Returns two items in this order: the auth indication subscription with enable fixed to true,
     * then a read of UUID_AUTH tagged TAG_AUTH.
     */
    public static Deque<BLEQueueItem> getAuth(Context context, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();

        // Subscribe Auth Indication Service
        queue.add(getAuthIndication(context, true, address));

        // Read Auth Service
        BLEQueueItem authQueue = new BLEQueueItem(address);
        authQueue.mType = BLEQueueItem.TYPE_READ;
        authQueue.mUuid = NabuBLE.UUID_AUTH;
        authQueue.mTag = "TAG_AUTH";

        queue.add(authQueue);

        // Sets mAddress on every item, including the one from getAuthIndication, so all items in
        // the returned deque carry the same address whatever the constructors store.
        for(BLEQueueItem queueItem : queue) {
            queueItem.mAddress = address;
        }
        return queue;
    }

    /**
     * Wraps NotificationQueueHelper.getAuth, which builds an indication-type TYPE_NOTIFY item on
     * UUID_AUTH. Passing enable = false gives the same item with the flag cleared.
     */
    public static BLEQueueItem getAuthIndication(Context context, boolean enable, String address) {
        BLEQueueItem notificationQueue = NotificationQueueHelper.getAuth(context, enable, address);
        notificationQueue.mAddress = address;
        return notificationQueue;
    }

    /**
     * Returns four items: a TAG_AUTH write and its idle item, then a TAG_UPDATE_KEY write carrying
     * the encrypted default key and its own idle item.
     */
    public static Deque<BLEQueueItem> getWriteAuth(Context context, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();

        BLEReadWriteQueue resetBLE = new BLEReadWriteQueue(address);
        resetBLE.mType = BLEQueueItem.TYPE_WRITE;
        resetBLE.mUuid = NabuBLE.UUID_AUTH;
        resetBLE.mTag = "TAG_AUTH";
        queue.add(resetBLE);

        // A TYPE_IDLE BLEDataChangedQueue with the same UUID and tag follows the write, so every
        // write in this deque is paired with one data-changed entry.
        BLEDataChangedQueue dataChangedQueue = new BLEDataChangedQueue(address);
        dataChangedQueue.mType = BLEQueueItem.TYPE_IDLE;
        dataChangedQueue.mUuid = NabuBLE.UUID_AUTH;
        dataChangedQueue.mTag = "TAG_AUTH";
        queue.add(dataChangedQueue);

        // UPDATE KEY
        BLEReadWriteQueue updateKey = new BLEReadWriteQueue(address);
        updateKey.mType = BLEQueueItem.TYPE_WRITE;
        updateKey.mUuid = NabuBLE.UUID_AUTH;
        // The key is BandDataParser's default key, not caller input, so this packet depends only
        // on the context and that default.
        updateKey.data = BandPacketFactory.getInstance().buildEncryptedUuidPacket(context, BandDataParser.getInstance().defaultKey());
        updateKey.mTag = "TAG_UPDATE_KEY";
        queue.add(updateKey);

        BLEDataChangedQueue resetChanged = new BLEDataChangedQueue(address);
        resetChanged.mType = BLEQueueItem.TYPE_IDLE;
        resetChanged.mUuid = NabuBLE.UUID_AUTH;
        resetChanged.mTag = "TAG_UPDATE_KEY";
        queue.add(resetChanged);

        for (BLEQueueItem queueItem : queue) {
            queueItem.mAddress = address;
        }
        return queue;
    }

    /**
     * Returns two items tagged TAG_UPDATE_OLD_KEY: a write of an encrypted key packet and an idle
     * data-changed item on UUID_AUTH.
     */
    public static Deque<BLEQueueItem> getUpdateKey(Context context, String oldKey, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();

        // UPDATE KEY
        BLEReadWriteQueue updateKey = new BLEReadWriteQueue(address);
        updateKey.mType = BLEQueueItem.TYPE_WRITE;
        updateKey.mUuid = NabuBLE.UUID_AUTH;
        BandPacketFactory.getInstance();
        byte[] key;
        // TextUtils.isEmpty is true for both null and "", so either falls back to defaultKey. Any
        // other string, for example "abc", goes through deriveKey.
        if (TextUtils.isEmpty(oldKey))
            key = BandDataParser.getInstance().defaultKey();
        else
            key = BandDataParser.getInstance().deriveKey(oldKey);
        // The chosen key, whether default or derived, is wrapped by the same encrypted packet
        // builder that getWriteAuth uses.
        updateKey.data = BandPacketFactory.buildEncryptedUuidPacket(context, key);
        updateKey.mTag = "TAG_UPDATE_OLD_KEY";
        queue.add(updateKey);

        BLEDataChangedQueue resetChanged = new BLEDataChangedQueue(address);
        resetChanged.mType = BLEQueueItem.TYPE_IDLE;
        resetChanged.mUuid = NabuBLE.UUID_AUTH;
        resetChanged.mTag = "TAG_UPDATE_OLD_KEY";
        queue.add(resetChanged);

        for (BLEQueueItem queueItem : queue) {
            queueItem.mAddress = address;
        }
        return queue;
    }
}
