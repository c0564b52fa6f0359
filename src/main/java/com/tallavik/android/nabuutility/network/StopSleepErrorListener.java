/*
 * Sends a failed stop-sleep request to the SleepStopCallback as a message built by
 * NetworkErrorMapper; the stored context is not used in this listener.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabuutility.callbacks.SleepStopCallback;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;

final class StopSleepErrorListener implements Response.ErrorListener {
    final SleepStopCallback callback;
    final Context context;

    StopSleepErrorListener(SleepStopCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.callback.onError(NetworkErrorMapper.getVolleyErrorMessage(error));
    }
}
