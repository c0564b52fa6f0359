/*
 * Builds queue items for the manufacturer-data characteristic. Most queries are a write followed
 * by a read on the same UUID. Six getters each write a handshake packet from BandPacketFactory
 * with byte 2 replaced by a query-specific value, then read back under a tag naming the field.
 * getAll joins these six in a fixed order and flags every item as a batch request. The other
 * methods return either a single write of a fixed three-byte command or a single read whose tag
 * labels the reply. Every returned item carries the given address.
 */
package com.tallavik.android.ble.queue.helpers;

import android.content.Context;

import com.tallavik.android.ble.model.BLEQueueItem;
import com.tallavik.android.ble.model.BLEReadWriteQueue;
import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.nabuutility.crypto.BandPacketFactory;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

public class ManfacturerDataQueueHelper {
    /**
     * Returns twelve items, alternating write and read, in this order: device id, SKU, serial
     * number, firmware version, hardware version, model number. The byte-2 values written are
     * therefore 4, 2, 3, 8, 1, 9.
     */
    public static Deque<BLEQueueItem> getAll(Context context, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();

        queue.addAll(getDeviceId(context, address));

        queue.addAll(getSKU(context, address));

        queue.addAll(getSerialNumber(context, address));

        queue.addAll(getFWVersion(context, address));

        queue.addAll(getHWVersion(context, address));

        queue.addAll(getModelNumber(context, address));

        // Only this method sets mIsBatchRequest. The same items fetched through the single getters
        // are not flagged.
        for (BLEQueueItem queueItem : queue) {
            queueItem.mIsBatchRequest = true;
            queueItem.mAddress = address;
        }

        return queue;
    }

    /**
     * Write then read. The write's byte 2 is set to 4, and the read is tagged TAG_DEVICE_ID.
     */
    public static Deque<BLEQueueItem> getDeviceId(Context context, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();

        BLEReadWriteQueue deviceWrite = new BLEReadWriteQueue(address);
        deviceWrite.mType = BLEQueueItem.TYPE_WRITE;
        deviceWrite.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        // buildHandshakePacket must return at least three bytes, or data[2] throws
        // ArrayIndexOutOfBoundsException. Only index 2 is changed. The write has no tag, so only
        // the following read's tag labels the reply.
        byte[] data = BandPacketFactory.getInstance().buildHandshakePacket();
        data[2] = 4;
        deviceWrite.data = data;
        queue.add(deviceWrite);

        BLEReadWriteQueue deviceRead = new BLEReadWriteQueue(address);
        deviceRead.mType = BLEQueueItem.TYPE_READ;
        deviceRead.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        deviceRead.mTag = "TAG_DEVICE_ID";
        queue.add(deviceRead);

        for (BLEQueueItem queueItem : queue) {
            queueItem.mAddress = address;
        }

        return queue;
    }
    /**
     * Same write/read pattern as getDeviceId, with byte 2 set to 2 and the read tagged
     * TAG_DEVICE_SKU.
     */
    public static Deque<BLEQueueItem> getSKU(Context context, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();

        BLEReadWriteQueue deviceWrite = new BLEReadWriteQueue(address);
        deviceWrite.mType = BLEQueueItem.TYPE_WRITE;
        deviceWrite.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        byte[] data = BandPacketFactory.getInstance().buildHandshakePacket();
        data[2] = 2;
        deviceWrite.data = data;
        queue.add(deviceWrite);

        BLEReadWriteQueue deviceRead = new BLEReadWriteQueue(address);
        deviceRead.mType = BLEQueueItem.TYPE_READ;
        deviceRead.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        deviceRead.mTag = "TAG_DEVICE_SKU";
        queue.add(deviceRead);

        for (BLEQueueItem queueItem : queue) {
            queueItem.mAddress = address;
        }
        return queue;
    }

    /**
     * Same pattern, with byte 2 set to 3 and the read tagged TAG_DEVICE_SERIAL_NUMBER.
     */
    public static Deque<BLEQueueItem> getSerialNumber(Context context, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();

        BLEReadWriteQueue deviceWrite = new BLEReadWriteQueue(address);
        deviceWrite.mType = BLEQueueItem.TYPE_WRITE;
        deviceWrite.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        byte[] data = BandPacketFactory.getInstance().buildHandshakePacket();
        data[2] = 3;
        deviceWrite.data = data;
        queue.add(deviceWrite);

        BLEReadWriteQueue deviceRead = new BLEReadWriteQueue(address);
        deviceRead.mType = BLEQueueItem.TYPE_READ;
        deviceRead.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        deviceRead.mTag = "TAG_DEVICE_SERIAL_NUMBER";
        queue.add(deviceRead);

        for (BLEQueueItem queueItem : queue) {
            queueItem.mAddress = address;
        }

        return queue;
    }

    /**
     * Same pattern, with byte 2 set to 8 and the read tagged TAG_DEVICE_FIRMWARE_VERSION.
     */
    public static Deque<BLEQueueItem> getFWVersion(Context context, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();

        BLEReadWriteQueue deviceWrite = new BLEReadWriteQueue(address);
        deviceWrite.mType = BLEQueueItem.TYPE_WRITE;
        deviceWrite.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        byte[] data = BandPacketFactory.getInstance().buildHandshakePacket();
        data[2] = 8;
        deviceWrite.data = data;
        queue.add(deviceWrite);

        BLEReadWriteQueue deviceRead = new BLEReadWriteQueue(address);
        deviceRead.mType = BLEQueueItem.TYPE_READ;
        deviceRead.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        deviceRead.mTag = "TAG_DEVICE_FIRMWARE_VERSION";
        queue.add(deviceRead);

        for (BLEQueueItem queueItem : queue) {
            queueItem.mAddress = address;
        }

        return queue;
    }

    /**
     * Same pattern, with byte 2 set to 1 and the read tagged TAG_DEVICE_HARDWARE_VERSION.
     */
    public static Deque<BLEQueueItem> getHWVersion(Context context, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();

        BLEReadWriteQueue deviceWrite = new BLEReadWriteQueue(address);
        deviceWrite.mType = BLEQueueItem.TYPE_WRITE;
        deviceWrite.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        byte[] data = BandPacketFactory.getInstance().buildHandshakePacket();
        data[2] = 1;
        deviceWrite.data = data;
        queue.add(deviceWrite);

        BLEReadWriteQueue deviceRead = new BLEReadWriteQueue(address);
        deviceRead.mType = BLEQueueItem.TYPE_READ;
        deviceRead.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        deviceRead.mTag = "TAG_DEVICE_HARDWARE_VERSION";
        queue.add(deviceRead);

        for (BLEQueueItem queueItem : queue) {
            queueItem.mAddress = address;
        }

        return queue;
    }

    /**
     * Same pattern, with byte 2 set to 9 and the read tagged TAG_DEVICE_MODEL_NUMBER.
     */
    public static Deque<BLEQueueItem> getModelNumber(Context context, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();

        BLEReadWriteQueue deviceWrite = new BLEReadWriteQueue(address);
        deviceWrite.mType = BLEQueueItem.TYPE_WRITE;
        deviceWrite.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        byte[] data = BandPacketFactory.getInstance().buildHandshakePacket();
        data[2] = 9;
        deviceWrite.data = data;
        queue.add(deviceWrite);

        BLEReadWriteQueue deviceRead = new BLEReadWriteQueue(address);
        deviceRead.mType = BLEQueueItem.TYPE_READ;
        deviceRead.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        deviceRead.mTag = "TAG_DEVICE_MODEL_NUMBER";
        queue.add(deviceRead);

        for (BLEQueueItem queueItem : queue) {
            queueItem.mAddress = address;
        }

        return queue;
    }

    /**
     * Returns a single untagged write with no read after it. The payload is the three bytes 85, 3,
     * 1.
     */
    public static BLEQueueItem getDFUMode(Context context, String address) {
        BLEReadWriteQueue deviceWrite = new BLEReadWriteQueue(address);
        deviceWrite.mType = BLEQueueItem.TYPE_WRITE;
        deviceWrite.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        BandPacketFactory.getInstance();
        byte[] data = new byte[3];
        // ByteBuffer.wrap fills the same array in place, and each put moves the position up by
        // one. After three puts the buffer is full, a fourth would throw BufferOverflowException,
        // and array() returns the filled array.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);

        byteBuffer.put((byte) 85);
        byteBuffer.put((byte) 3);
        byteBuffer.put((byte) 1);

        deviceWrite.data = byteBuffer.array();
        deviceWrite.mAddress = address;
        return deviceWrite;
    }

    /**
     * Same layout as getDFUMode except for the last byte, giving 85, 3, 3.
     */
    public static BLEQueueItem getTurnOFFDevice(Context context, String address) {
        BLEReadWriteQueue deviceWrite = new BLEReadWriteQueue(address);
        deviceWrite.mType = BLEQueueItem.TYPE_WRITE;
        deviceWrite.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        BandPacketFactory.getInstance();
        byte[] data = new byte[3];
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);

        byteBuffer.put((byte) 85);
        byteBuffer.put((byte) 3);
        byteBuffer.put((byte)0x03);

        deviceWrite.data = byteBuffer.array();
        deviceWrite.mAddress = address;
        return deviceWrite;
    }

    /**
     * Same layout again, with last byte 5, giving 85, 3, 5.
     */
    public static BLEQueueItem getResetDevice(Context context, String address) {
        BLEReadWriteQueue deviceWrite = new BLEReadWriteQueue(address);
        deviceWrite.mType = BLEQueueItem.TYPE_WRITE;
        deviceWrite.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        BandPacketFactory.getInstance();
        byte[] data = new byte[3];
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);

        byteBuffer.put((byte) 85);
        byteBuffer.put((byte) 3);
        byteBuffer.put((byte) 5);

        deviceWrite.data = byteBuffer.array();
        deviceWrite.mAddress = address;
        return deviceWrite;

    }

    /**
     * Write then read, with the read tagged TAG_SETTINGS. The cast is needed because 0xac is 172,
     * which is outside the byte range, so it is stored as -84.
     */
    public static Deque<BLEQueueItem> getSettings(Context context, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();

        BLEReadWriteQueue deviceWrite = new BLEReadWriteQueue(address);
        deviceWrite.mType = BLEQueueItem.TYPE_WRITE;
        deviceWrite.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        BandPacketFactory.getInstance();
        byte[] data = {(byte) 0xac, 0x03, 0x03};
        deviceWrite.data = data;
        queue.add(deviceWrite);

        BLEReadWriteQueue deviceRead = new BLEReadWriteQueue(address);
        deviceRead.mType = BLEQueueItem.TYPE_READ;
        deviceRead.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        deviceRead.mTag = "TAG_SETTINGS";
        queue.add(deviceRead);

        for (BLEQueueItem queueItem : queue) {
            queueItem.mAddress = address;
        }
        return queue;
    }

    /**
     * Writes 85, 3, 4, the same layout as getDFUMode but filled by index. Unlike the other
     * write/read pairs, both the write and the read are tagged, here with TAG_USB_POWER.
     */
    public static Deque<BLEQueueItem> getUsbPowerCable(Context context, String address) {
        Deque<BLEQueueItem> queue = new ArrayDeque<>();
        BLEReadWriteQueue deviceWrite = new BLEReadWriteQueue(address);
        deviceWrite.mType = BLEQueueItem.TYPE_WRITE;
        deviceWrite.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        BandPacketFactory.getInstance();
        byte[] data = new byte[3];
        data[0] = 85;
        data[1] = 3;
        data[2] = 4;
        deviceWrite.data = data;
        deviceWrite.mTag = "TAG_USB_POWER";
        queue.add(deviceWrite);


        BLEReadWriteQueue deviceRead = new BLEReadWriteQueue(address);
        deviceRead.mType = BLEQueueItem.TYPE_READ;
        deviceRead.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        deviceRead.mTag = "TAG_USB_POWER";
        queue.add(deviceRead);

        for (BLEQueueItem queueItem : queue) {
            queueItem.mAddress = address;
        }

        return queue;
    }

    /**
     * A single read with no write before it. The tag is the time as a decimal string, for example
     * 1500 becomes "1500", so the reply is labelled by that value.
     */
    public static BLEQueueItem getReadFitnessData(Context context, long time, String address) {
        BLEReadWriteQueue deviceRead = new BLEReadWriteQueue(address);
        deviceRead.mType = BLEQueueItem.TYPE_READ;
        deviceRead.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        deviceRead.mTag = String.valueOf(time);
        return deviceRead;
    }

    /**
     * A single read sharing TAG_SETTINGS with the read in getSettings, but with no command write
     * sent first.
     */
    public static BLEQueueItem getDNDAndSleepSetting(Context context, String address) {
        BLEReadWriteQueue deviceRead = new BLEReadWriteQueue(address);
        deviceRead.mType = BLEQueueItem.TYPE_READ;
        deviceRead.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        deviceRead.mTag = "TAG_SETTINGS";
        deviceRead.mAddress = address;
        return deviceRead;
    }

    /**
     * A single read tagged TAG_SYNC_TIME, with no write before it.
     */
    public static BLEQueueItem getFitnessSyncTime(Context context, String address) {
        BLEReadWriteQueue deviceRead = new BLEReadWriteQueue(address);
        deviceRead.mType = BLEQueueItem.TYPE_READ;
        deviceRead.mUuid = NabuBLE.UUID_MANUFACTURER_DATA;
        deviceRead.mTag = "TAG_SYNC_TIME";
        deviceRead.mAddress = address;
        return deviceRead;
    }
}
