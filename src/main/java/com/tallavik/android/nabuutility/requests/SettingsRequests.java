/*
 * Queues a StopFitnessRequest built from the context and callback on the shared Volley queue; the
 * StopFitnessCallback receives the reply asynchronously.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.StopFitnessCallback;
import com.tallavik.android.nabuutility.network.StopFitnessRequest;

public final class SettingsRequests extends BaseRequests {
    public void enqueueStopFitness(Context context, StopFitnessCallback callback) {
        requestQueue.add(new StopFitnessRequest(context, callback));
    }
}
