/*
 * Continues the email flow after a token check: a result queues a RevokeAppRequest for name, and
 * an error reruns enqueueRefreshAndRevokeApp with name as the app id.
 */
package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.BooleanCallback;
import com.tallavik.android.nabuutility.network.RevokeAppRequest;

/**
 * On token info success it queues a revoke for name; on failure it restarts the refresh-and-revoke
 * flow.
 */
public final class EmailTokenCallback implements BooleanCallback {
    final EmailRequests outer;
    final Context context;
    final String name;
    final BooleanCallback callback;
    /**
     * Kept only so onError can rerun the flow.
     */
    final String password;

    public EmailTokenCallback(EmailRequests outer, Context context, String name,BooleanCallback callback,String password) {
        this.outer = outer;
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.password = password;
    }

    @Override
    public void onResult(Boolean response) {
        // The Boolean is not read, so false also leads to a revoke.
        outer.requestQueue.add(new RevokeAppRequest(context, name, callback));
    }

    @Override
    public void onError(String message) {
        outer.enqueueRefreshAndRevokeApp(context, name, password, callback);
    }
}
