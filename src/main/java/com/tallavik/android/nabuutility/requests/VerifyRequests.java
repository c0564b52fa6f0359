/*
 * Queues a RemoveMergeRequest carrying the locale and app id on the shared Volley queue; the
 * MergeListener receives the outcome once the request completes.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.MergeListener;
import com.tallavik.android.nabuutility.network.RemoveMergeRequest;

public final class VerifyRequests extends BaseRequests {
    public void enqueueRemoveMerge(Context context, String locale, String appId, MergeListener listener) {
        requestQueue.add(new RemoveMergeRequest(context, locale, appId, listener));
    }
}
