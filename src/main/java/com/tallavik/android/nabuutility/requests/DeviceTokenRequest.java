/*
 * A thin wrapper that adds a network DeviceTokenRequest to BaseRequests' requestQueue. The network
 * class has the same simple name, so it is written out in full.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.DeviceTokenCallback;

public final class DeviceTokenRequest extends BaseRequests {
    /**
     * Queues a DeviceTokenRequest for the push registration id and its store; the callback gets
     * the result.
     */
    public void send(Context context, String deviceToken, String store, DeviceTokenCallback callback) {
        // Returns at once. The callback runs later, when Volley finishes the request.
        requestQueue.add(new com.tallavik.android.nabuutility.network.DeviceTokenRequest(context, deviceToken, store, callback));
    }
}
