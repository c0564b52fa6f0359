/*
 * Starts the phone flow with a refresh-token request under the fixed app id "nabu_utility",
 * passing accessToken in the refresh-token slot; PhoneLoginCallback continues it.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.ConnectedAppsListener;

public final class PhoneRequests extends BaseRequests {
    public void enqueueRefreshAndConnectedApps(Context context, ConnectedAppsListener callback, String accessToken) {
        new TokenRequests().enqueueRefreshToken(context,
                "nabu_utility",
                accessToken,
                new PhoneLoginCallback(this, context, callback));
    }
}
