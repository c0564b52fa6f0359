/*
 * Queues a FitnessStatusRequest built from the context and callback on the shared Volley queue;
 * the FitnessStatusCallback later receives the server's reply.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.FitnessStatusCallback;
import com.tallavik.android.nabuutility.network.FitnessStatusRequest;

public final class FeedbackRequests extends BaseRequests {
    public void enqueueFitnessStatus(Context context, FitnessStatusCallback callback) {
        requestQueue.add(new FitnessStatusRequest(context, callback));
    }
}
