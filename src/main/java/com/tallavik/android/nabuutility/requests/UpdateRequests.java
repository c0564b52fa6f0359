/*
 * Queues a RevokeTokenRequest2 for the given session id on the shared Volley queue; the
 * RevokeTokenCallback receives the reply asynchronously.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.RevokeTokenCallback;
import com.tallavik.android.nabuutility.network.RevokeTokenRequest2;

public final class UpdateRequests extends BaseRequests {
    public void enqueueRevokeToken(Context context, String sessionId, RevokeTokenCallback callback) {
        requestQueue.add(new RevokeTokenRequest2(context, sessionId, callback));
    }
}
