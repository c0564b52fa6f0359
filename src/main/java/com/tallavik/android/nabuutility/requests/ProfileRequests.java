/*
 * Queues a TimezoneRequest carrying the given timezone string on the shared Volley queue; the
 * TimezoneCallback receives the outcome once the request completes.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.TimezoneCallback;
import com.tallavik.android.nabuutility.network.TimezoneRequest;

public final class ProfileRequests extends BaseRequests {
    public void enqueueTimezone(Context context, String timezone, TimezoneCallback callback) {
        requestQueue.add(new TimezoneRequest(context, timezone, callback));
    }
}
