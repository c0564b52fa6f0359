/*
 * A start hands the intent's extras to a DataPersistenceTask. saveData routes a band record by
 * characteristic UUID. Sleep data goes whole to the sleep file and the sleep tracker. Anything
 * else is treated as a fitness record: it is written to the fitness file, then to the Fitness or
 * InvalidFitness table depending on whether the band's clock had been set.
 */
package com.tallavik.android.nabuutility.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.nabuutility.crypto.BandDataParser;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.db.Fitness;
import com.tallavik.android.nabuutility.models.db.InvalidFitness;
import com.tallavik.android.nabuutility.storage.FitnessStore;
import com.tallavik.android.nabuutility.storage.InvalidFitnessStore;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stores the records a band sends: each is appended to the band's cache file that
 * NabuUploadService uploads, and fitness records also go to the database. Started by
 * BLEEventBusService with EXTRA_ADDRESS, EXTRA_UUID, EXTRA_DATA and EXTRA_DEVICE_ID; the work runs
 * in a DataPersistenceTask.
 */
public class DataPersistanceService extends Service {

    static final String TAG = DataPersistanceService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or missing extras leaves nothing to do. Because of START_NOT_STICKY, the
        // system does not redeliver the intent.
        if (intent != null && intent.getExtras() != null) {
            new DataPersistenceTask(this).execute(new Bundle[]{intent.getExtras()});
        }
        return START_NOT_STICKY;
    }

    /**
     * Sleep sessions (0x7705) go to file_sleep and the sleep tracker; fitness records (0x7701, or the
     * 13-byte record after the two header bytes of a "1C10" reply to a record read) go to file_fitness
     * and to the Fitness table, or to InvalidFitness while the band's clock is unset (year 0).
     */
    final void saveData(Context context, UUID uuid, byte[] data, String deviceId) {
        // Empty data or a missing device id is logged and dropped, and no file or row is written.
        if (data == null || data.length == 0 || TextUtils.isEmpty(deviceId)) {
            Logger2.logLongError(TAG, "Nothing to save for " + deviceId);
            return;
        }
        if (NabuBLE.UUID_SLEEP.equals(uuid)) {
            BandDataParser.saveFile(context, "file_sleep", deviceId, data);
            BandDataParser.saveSleepDetail(context, deviceId, data);
            return;
        }
        // For a UUID other than fitness, the record starts after two header bytes, and at most 13
        // bytes are taken. A 20-byte reply yields bytes 2 to 14. A 10-byte reply yields 8 bytes
        // and is refused below.
        byte[] record = NabuBLE.UUID_FITNESS.equals(uuid) ? data : Arrays.copyOfRange(data, 2, Math.min(data.length, 15));
        // A record from the fitness UUID that is longer than 13 bytes is kept whole. Only shorter
        // records are refused.
        if (record.length < 13) {
            Logger2.logLongError(TAG, "Short fitness record " + NabuUtility.bytesToHex(data));
            return;
        }
        // The record goes to the file before the clock check, so records with an unset time are
        // written to the file too.
        BandDataParser.saveFile(context, "file_fitness", deviceId, record);
        // Bytes 0 to 4 are day, month, year since 2000, hour and minute. Java bytes are signed,
        // which does not matter for values in these ranges.
        int day = record[0], month = record[1], year = record[2], hour = record[3], minute = record[4];
        if (year == 0) {
            InvalidFitness invalidFitness = new InvalidFitness();
            invalidFitness.deviceId = deviceId;
            // minutes since the band's counters were reset
            invalidFitness.recordTimeStamp = day * 24 * 60 + hour * 60 + minute;
            // Steps come from bytes 5 and 6, distance from 9 and 10, calories from 11 and 12, each
            // pair combined by NabuUtility.toShort.
            invalidFitness.steps = NabuUtility.toShort(record[5], record[6]);
            invalidFitness.distance = NabuUtility.toShort(record[9], record[10]);
            invalidFitness.calories = NabuUtility.toShort(record[11], record[12]);
            InvalidFitnessStore.getInstance(context).save(invalidFitness);
        } else {
            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            // clear resets every field, milliseconds included, so the stamp falls on a whole
            // minute.
            cal.clear();
            // The band counts months from 1 while Calendar counts from 0, so month 1 becomes 0. A
            // year byte y becomes 2000 + y.
            cal.set(2000 + year, month - 1, day, hour, minute);
            Fitness fitness = new Fitness();
            fitness.deviceId = deviceId;
            // Seconds since the epoch, with the band's time read as GMT.
            fitness.recordTimeStamp = cal.getTimeInMillis() / 1000;
            fitness.steps = NabuUtility.toShort(record[5], record[6]);
            fitness.distance = NabuUtility.toShort(record[9], record[10]);
            fitness.calories = NabuUtility.toShort(record[11], record[12]);
            FitnessStore.getInstance(context).save(fitness);
        }
    }
}
