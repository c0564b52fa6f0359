/*
 * Handles the refresh-token reply started by PhoneRequests: success saves the token through
 * NabuUtility and queues a ConnectedAppsRequest that reports to the same listener, and failure
 * ends the flow.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.ConnectedAppsListener;
import com.tallavik.android.nabuutility.callbacks.TokenCallback;
import com.tallavik.android.nabuutility.models.Token;
import com.tallavik.android.nabuutility.network.ConnectedAppsRequest;
import com.tallavik.android.nabuutility.crypto.NabuUtility;

final class PhoneLoginCallback implements TokenCallback {
    final PhoneRequests outer;
    final Context context;
    final ConnectedAppsListener callback;

    PhoneLoginCallback(PhoneRequests outer,Context context, ConnectedAppsListener callback) {
        this.outer = outer;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResult(Token response) {
        Token token = response;
        // The token is saved before ConnectedAppsRequest is built.
        NabuUtility.saveAccessToken(context, token);
        outer.requestQueue.add(new ConnectedAppsRequest(context, callback));
    }

    @Override
    public void onError(String message) {
        // The error message is dropped; the listener only learns that the flow failed.
        callback.onFailure();
    }
}
