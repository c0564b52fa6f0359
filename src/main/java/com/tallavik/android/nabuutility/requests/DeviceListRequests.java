/*
 * Queues a HistoryStatusRequest on the shared Volley queue; the method does no work beyond
 * building the request, and the callback receives the outcome.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.HistoryStatusCallback;
import com.tallavik.android.nabuutility.network.HistoryStatusRequest;

public final class DeviceListRequests extends BaseRequests {
    public void enqueueHistoryStatus(Context context, HistoryStatusCallback callback) {
        requestQueue.add(new HistoryStatusRequest(context, callback));
    }
}
