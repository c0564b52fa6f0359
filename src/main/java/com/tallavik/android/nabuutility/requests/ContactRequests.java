/*
 * Queues a SleepStatusRequest built from only the context and callback on the shared Volley queue;
 * results arrive asynchronously on the callback.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.SleepStatusCallback;
import com.tallavik.android.nabuutility.network.SleepStatusRequest;

public final class ContactRequests extends BaseRequests {
    public void enqueueSleepStatus(Context context, SleepStatusCallback callback) {
        requestQueue.add(new SleepStatusRequest(context, callback));
    }
}
