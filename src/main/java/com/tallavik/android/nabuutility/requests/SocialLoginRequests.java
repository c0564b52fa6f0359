/*
 * Queues a ProfileEmailRequest that carries the given token on the shared Volley queue; the
 * ProfileCallback receives the server's reply asynchronously.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.ProfileCallback;
import com.tallavik.android.nabuutility.network.ProfileEmailRequest;

public final class SocialLoginRequests extends BaseRequests {
    public void enqueueProfileEmail(Context context, String token, ProfileCallback callback) {
        requestQueue.add(new ProfileEmailRequest(context, token, callback));
    }
}
