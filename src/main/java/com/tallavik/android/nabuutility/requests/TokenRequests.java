/*
 * Queues a RefreshTokenRequest for the app id and refresh token; EmailRequests and PhoneRequests
 * each create a fresh instance to start their chained flows.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.TokenCallback;
import com.tallavik.android.nabuutility.network.RefreshTokenRequest;

public final class TokenRequests extends BaseRequests {
    public void enqueueRefreshToken(Context context, String appId, String refreshToken, TokenCallback callback) {
        requestQueue.add(new RefreshTokenRequest(context, appId, refreshToken, callback));
    }
}
