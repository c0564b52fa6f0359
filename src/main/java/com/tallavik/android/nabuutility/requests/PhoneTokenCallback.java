package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.ConnectedAppsCallback;
import com.tallavik.android.nabuutility.callbacks.TokenInfoCallback;
import com.tallavik.android.nabuutility.network.ConnectedAppsRequest;

/**
 * On token info success it queues ConnectedAppsRequest; on failure it restarts enqueuePhone with
 * code.
 */
public final class PhoneTokenCallback implements TokenInfoCallback {
    final PhoneRequests outer;
    final Context context;
    final ConnectedAppsCallback callback;
    final String code;

    public PhoneTokenCallback(PhoneRequests outer, Context context, ConnectedAppsCallback callback,String code) {
        this.outer = outer;
        this.context = context;
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void onSuccess(Object response) {
        outer.requestQueue.add(new ConnectedAppsRequest(context, callback));
    }

    @Override
    public void onFailure(String message) {
        // Restarts the phone flow each time it fails, with no limit on the number of tries.
        outer.enqueuePhone(context,callback,code);
    }
}
