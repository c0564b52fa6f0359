/*
 * Continues the email flow after the refresh-token reply: success stores the token with
 * NabuUtility and chains a RevokeAppRequest onto the same queue, and an error ends the chain by
 * handing the message to the BooleanCallback.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.BooleanCallback;
import com.tallavik.android.nabuutility.callbacks.TokenCallback;
import com.tallavik.android.nabuutility.models.Token;
import com.tallavik.android.nabuutility.network.RevokeAppRequest;
import com.tallavik.android.nabuutility.crypto.NabuUtility;

/**
 * Second step of enqueueRefreshAndRevokeApp: it stores the new token, then revokes the app named
 * by name.
 */
final class EmailLoginCallback implements TokenCallback {
    /**
     * Source of the queue the chained revoke request is added to.
     */
    final EmailRequests outer;
    final Context context;
    final String name;
    final BooleanCallback callback;

    EmailLoginCallback(EmailRequests outer, Context context, String name, BooleanCallback callback) {
        this.outer = outer;
        this.context = context;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void onResult(Token response) {
        Token token = response;
        // The token is stored before the revoke request is built.
        NabuUtility.saveAccessToken(context, token);
        outer.requestQueue.add(new RevokeAppRequest(context, name, callback));
    }

    @Override
    public void onError(String message) {
        // No revoke is tried after a failed refresh.
        callback.onError(message);
    }
}
