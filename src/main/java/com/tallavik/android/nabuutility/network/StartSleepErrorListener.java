/*
 * Sends a failed start-sleep request to the SleepStartCallback as a message built by
 * NetworkErrorMapper; the stored context is not used in this listener.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabuutility.callbacks.SleepStartCallback;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;

final class StartSleepErrorListener implements Response.ErrorListener {
    final SleepStartCallback callback;
    final Context context;

    StartSleepErrorListener(SleepStartCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.callback.onError(NetworkErrorMapper.getVolleyErrorMessage(error));
    }
}
