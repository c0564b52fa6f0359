/*
 * Adapts Volley's error callback to HistoryStatusCallback for HistoryStatusRequest, so any failed
 * request reaches the caller as a single message string.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.callbacks.HistoryStatusCallback;

final class HistoryStatusErrorListener  implements ErrorListener {

    final Context context;
    final HistoryStatusCallback callback;

    HistoryStatusErrorListener(HistoryStatusCallback callback, Context context){
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Only NetworkErrorMapper's text is forwarded; the VolleyError itself and its type stay
        // here.
        callback.onError(NetworkErrorMapper.getVolleyErrorMessage(error));
    }
}
