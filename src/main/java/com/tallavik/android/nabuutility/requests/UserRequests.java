/*
 * Queues a TokenInfoRequest, whose constructor can throw UnsupportedEncodingException, on the
 * shared Volley queue.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.BooleanCallback;
import com.tallavik.android.nabuutility.network.TokenInfoRequest;

import java.io.UnsupportedEncodingException;

public final class UserRequests extends BaseRequests {
    public void enqueueTokenInfo(Context context, String authorization, BooleanCallback callback) {
        try {
            requestQueue.add(new TokenInfoRequest(context, authorization, callback));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
