/*
 * Queues a BandRemoveRequest aimed at the given base URL on the shared Volley queue; the
 * BandRemoveCallback receives the outcome once the request completes.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.BandRemoveCallback;
import com.tallavik.android.nabuutility.network.BandRemoveRequest;

public final class LogoutRequests extends BaseRequests {
    public void enqueueBandRemove(Context context, String baseUrl, BandRemoveCallback callback) {
        requestQueue.add(new BandRemoveRequest(context, baseUrl, callback));
    }
}
