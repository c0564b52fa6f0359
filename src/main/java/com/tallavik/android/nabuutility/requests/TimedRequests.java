/*
 * Queues a SyncNotifyRequest carrying the base URL, numeric partner id and access token on the
 * shared Volley queue; the ApiCallback receives the outcome.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.ApiCallback;
import com.tallavik.android.nabuutility.network.SyncNotifyRequest;

public final class TimedRequests extends BaseRequests {
    public void enqueueSyncNotify(Context context, String baseUrl, long partnerId, String accessToken, ApiCallback callback) {
        requestQueue.add(new SyncNotifyRequest(context, baseUrl, partnerId, accessToken, callback));
    }
}
