/*
 * Queues a HandshakeRequest carrying the authorization value and partner id on the shared Volley
 * queue; the HandshakeListener receives the reply asynchronously.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.HandshakeListener;
import com.tallavik.android.nabuutility.network.HandshakeRequest;

public final class ResetRequests extends BaseRequests {
    public void enqueueHandshake(Context context, String authorization, String partnerId, HandshakeListener callback) {
        requestQueue.add(new HandshakeRequest(context, authorization, partnerId, callback));
    }
}
