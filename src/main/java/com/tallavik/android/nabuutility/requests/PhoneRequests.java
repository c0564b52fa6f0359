package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.ConnectedAppsCallback;

public final class PhoneRequests extends BaseRequests {
    public void enqueuePhone(Context context, ConnectedAppsCallback callback, String accessToken) {
        // Refreshes with the fixed app id "nabu_utility", passing accessToken as the refresh
        // token.
        new TokenRequests().enqueueToken(context,
                "nabu_utility",
                accessToken,
                new PhoneLoginCallback(this, context, callback));
    }
}
