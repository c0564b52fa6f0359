/*
 * Queues a BandStatusAliasRequest that carries the source string and a BooleanCallback on the
 * shared Volley queue, returning before any response arrives.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.BooleanCallback;
import com.tallavik.android.nabuutility.network.BandStatusAliasRequest;

public final class DeviceRequests extends BaseRequests {
    public void enqueueBandStatus(Context context, String source, BooleanCallback callback) {
        requestQueue.add(new BandStatusAliasRequest(context, source, callback));
    }
}
