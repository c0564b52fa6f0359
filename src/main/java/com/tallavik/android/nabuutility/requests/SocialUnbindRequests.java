/*
 * Queues a GoogleProfileRequest that carries the given access token on the shared Volley queue;
 * the ProfileCallback receives the reply once it completes.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.ProfileCallback;
import com.tallavik.android.nabuutility.network.GoogleProfileRequest;

public final class SocialUnbindRequests extends BaseRequests {
    public void enqueueGoogleProfile(Context context, String accessToken, ProfileCallback callback) {
        requestQueue.add(new GoogleProfileRequest(context, accessToken, callback));
    }
}
