/*
 * Wraps the locale, app id, access token and listener in a TokenRequest2 and adds it to the shared
 * Volley queue held by BaseRequests.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.TokenListener;
import com.tallavik.android.nabuutility.network.TokenRequest2;

public final class AccountRequests extends BaseRequests {
    public void enqueueClientToken(Context context, String locale, String appId, String accessToken, TokenListener callback) {
        requestQueue.add(new TokenRequest2(context, locale, appId, accessToken, callback));
    }
}
