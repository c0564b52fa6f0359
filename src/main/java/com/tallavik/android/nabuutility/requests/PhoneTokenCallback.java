package com.tallavik.android.nabuutility.requests;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.ConnectedAppsListener;
import com.tallavik.android.nabuutility.callbacks.BooleanCallback;
import com.tallavik.android.nabuutility.network.ConnectedAppsRequest;

/**
 * On token info success it queues ConnectedAppsRequest; on failure it restarts
 * enqueueRefreshAndConnectedApps with code.
 */
public final class PhoneTokenCallback implements BooleanCallback {
    final PhoneRequests outer;
    final Context context;
    final ConnectedAppsListener callback;
    final String code;

    public PhoneTokenCallback(PhoneRequests outer, Context context, ConnectedAppsListener callback,String code) {
        this.outer = outer;
        this.context = context;
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void onResult(Boolean response) {
        outer.requestQueue.add(new ConnectedAppsRequest(context, callback));
    }

    @Override
    public void onError(String message) {
        // Restarts the refresh-and-list flow each time it fails, with no limit on the number of
        // tries.
        outer.enqueueRefreshAndConnectedApps(context,callback,code);
    }
}
