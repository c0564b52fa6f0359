/*
 * Queues a GetSettingRequest2 for the given base URL on the shared Volley queue; the method
 * returns at once and the listener gets the reply.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.GetSettingListener;
import com.tallavik.android.nabuutility.network.GetSettingRequest2;

public final class AppInfoRequests extends BaseRequests {
    public void enqueueGetSetting(Context context, String baseUrl, GetSettingListener listener) {
        requestQueue.add(new GetSettingRequest2(context, baseUrl, listener));
    }
}
