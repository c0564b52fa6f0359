/*
 * Queues a TokenRequest3 whose scope is built from an array of segments.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;
import android.text.TextUtils;

import com.tallavik.android.nabuutility.callbacks.TokenCallback;
import com.tallavik.android.nabuutility.network.TokenRequest3;

public final class TagRequests extends BaseRequests {
    public void enqueueScopedToken(Context context, String baseUrl, String accessToken, String[] segment, TokenCallback callback) {
        // Segments are joined with single spaces: {"read", "write"} gives "read write", and an
        // empty array gives an empty scope.
        String scope = TextUtils.join(" ", segment);
        requestQueue.add(new TokenRequest3(context, baseUrl, accessToken, scope, callback));
    }
}
