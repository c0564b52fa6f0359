/*
 * Each start reloads the paired bands from storage and launches one FitnessFillTask per band,
 * passing that band as the task's only argument. The service never binds, and it keeps no state
 * between starts beyond the store it fetches.
 */
package com.tallavik.android.nabuutility.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.storage.FitnessStore;

/**
 * Started by the fitness alarm: for each paired band a FitnessFillTask asks the connected band
 * again for the records missing between the stored ones.
 */
public class FitnessProcessService extends Service {

    static final String TAG = FitnessProcessService.class.getSimpleName();

    FitnessStore fitnessDao;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        fitnessDao = FitnessStore.getInstance(this);
        AppSingleton.getInstance().loadPairedDevices(this);
        for (Device device : AppSingleton.getInstance().getPairedDeviceList(this)) {
            new FitnessFillTask(this).execute(new Device[]{device});
        }
        // Not restarted if its process is killed; the next run comes from a new start request.
        return START_NOT_STICKY;
    }

    /**
     * The number of 300 s steps between two record times (seconds).
     */
    static long getMissingRecordCount(long laterTimeStamp, long earlierTimeStamp) {
        // Integer division drops the remainder, so 3599 s apart gives 11 and 3600 s gives 12.
        // Swapped arguments give a negative count.
        return (laterTimeStamp - earlierTimeStamp) / 300L;
    }
}
