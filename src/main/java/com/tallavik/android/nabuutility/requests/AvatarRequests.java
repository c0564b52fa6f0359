/*
 * Queues a StopSleepRequest, built from only the context and callback, on the shared Volley queue;
 * the reply reaches the SleepStopCallback later.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.SleepStopCallback;
import com.tallavik.android.nabuutility.network.StopSleepRequest;

public final class AvatarRequests extends BaseRequests {
    public void enqueueStopSleep(Context context, SleepStopCallback callback) {
        requestQueue.add(new StopSleepRequest(context, callback));
    }
}
