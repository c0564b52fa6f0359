/*
 * Queues a StartFitnessRequest built from the context and callback on the shared Volley queue; the
 * StartFitnessCallback receives the reply later.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.StartFitnessCallback;
import com.tallavik.android.nabuutility.network.StartFitnessRequest;

public final class NotificationRequests extends BaseRequests {
    public void enqueueStartFitness(Context context, StartFitnessCallback callback) {
        requestQueue.add(new StartFitnessRequest(context, callback));
    }
}
