/*
 * Adds only a destroy log line before deferring to GattService, so all GATT behavior comes from
 * the superclass.
 */
package com.tallavik.android.nabuutility.services;

import com.tallavik.android.ble.service.GattService;
import com.tallavik.android.nabuutility.crypto.Logger2;

public class NabuGattService extends GattService {
    private String TAG = getClass().getSimpleName();

    public NabuGattService() {
    }

    @Override
    public void onDestroy() {
        Logger2.logLongError(TAG, "On Destroy");
        super.onDestroy();
    }
}
