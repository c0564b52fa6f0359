/*
 * Starts a refresh-then-revoke chain: appId serves as both the refresh app id and the app to
 * revoke, and password is sent as the refresh token.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.BooleanCallback;

public final class EmailRequests extends BaseRequests {
    public void enqueueRefreshAndRevokeApp(Context context, String appId, String password, BooleanCallback callback) {
        new TokenRequests().enqueueRefreshToken(context,
                appId,
                password,
                new EmailLoginCallback(this, context, appId, callback));
    }
}
