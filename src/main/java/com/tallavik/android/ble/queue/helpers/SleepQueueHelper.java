/*
 * Builds one fixed 3-byte write item for the settings characteristic at the given device address.
 */
package com.tallavik.android.ble.queue.helpers;

import android.content.Context;

import com.tallavik.android.ble.model.BLEQueueItem;
import com.tallavik.android.ble.model.BLEReadWriteQueue;
import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.nabuutility.crypto.BandPacketFactory;

public class SleepQueueHelper {
    public static BLEQueueItem getLastSleepSession(Context context, String mAddress){
        BLEReadWriteQueue queueItem = new BLEReadWriteQueue(mAddress);
        queueItem.mType = BLEQueueItem.TYPE_WRITE;
        queueItem.mUuid = NabuBLE.UUID_SETTING;

        BandPacketFactory.getInstance();

        // bytes are according to the protocol
        byte[] newData = new byte[3];
        newData[0] = (byte) 0x1B;
        newData[1] = 3;
        newData[2] = 1;

        queueItem.data = newData;

        return queueItem;
    }
}
