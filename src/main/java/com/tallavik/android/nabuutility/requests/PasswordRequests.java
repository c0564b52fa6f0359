/*
 * Queues a StartSleepRequest carrying the base URL and partner id on the shared Volley queue; the
 * SleepStartCallback receives the reply asynchronously.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.SleepStartCallback;
import com.tallavik.android.nabuutility.network.StartSleepRequest;

public final class PasswordRequests extends BaseRequests {
    public void enqueueStartSleep(Context context, String baseUrl, String partnerId, SleepStartCallback callback) {
        requestQueue.add(new StartSleepRequest(context, baseUrl, partnerId, callback));
    }
}
