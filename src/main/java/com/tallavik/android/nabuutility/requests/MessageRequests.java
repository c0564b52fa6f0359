/*
 * Queues a StartHistoryRequest, built from only the context and callback, on the shared Volley
 * queue; the callback receives the reply asynchronously.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.StartHistoryCallback;
import com.tallavik.android.nabuutility.network.StartHistoryRequest;

public final class MessageRequests extends BaseRequests {
    public void enqueueStartHistory(Context context, StartHistoryCallback callback) {
        requestQueue.add(new StartHistoryRequest(context, callback));
    }
}
