package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.DeviceTokenCallback;
import com.tallavik.android.nabuutility.network.DeviceTokenRequest;

public final class ReportRequests extends BaseRequests {
    /**
     * Queues a DeviceTokenRequest for the locale and access token; the callback gets the result.
     */
    public void enqueueReport(Context context, String locale, String accessToken, DeviceTokenCallback callback) {
        requestQueue.add(new DeviceTokenRequest(context, locale, accessToken, callback));
    }
}
