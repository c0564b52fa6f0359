/*
 * When the phone is online, a start runs a BandAssociationTask. associate is called for one band
 * id and queues a band-status request. A true result removes the band from the pending set through
 * stopAssociation. Failures and false results are only logged, so the band is tried again on a
 * later start.
 */
package com.tallavik.android.nabuutility.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tallavik.android.nabuutility.callbacks.BooleanCallback;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.requests.DeviceRequests;

/**
 * Registers each band stored under "ASSOCIATE" to the signed-in account on the server (PUT
 * band/&lt;id&gt;.json); a band the server takes is removed from the set.
 */
public class BandAssociationService extends Service {

    static final String TAG = BandAssociationService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no network nothing is queued, and every pending band stays pending.
        if (NabuUtility.isNetworkConnected(this)) {
            new BandAssociationTask(this).execute();
        }
        // The system does not restart the service after killing it. Pending bands wait for the
        // next explicit start.
        return START_NOT_STICKY;
    }

    final void associate(final String bandId) {
        new DeviceRequests().enqueueBandStatus(this, bandId, new BooleanCallback() {
            @Override
            public void onResult(Boolean associated) {
                Logger2.logLongError(TAG, "Band " + bandId + " associated: " + associated);
                // Only a true result drops the band. A false result keeps it for another try.
                if (associated) {
                    NabuUtility.stopAssociation(BandAssociationService.this, bandId);
                }
            }

            @Override
            public void onError(String error) {
                Logger2.logLongError(TAG, "Band association failed: " + error);
            }
        });
    }
}
