/*
 * Adapts Volley's error callback to StartFitnessCallback for StartFitnessRequest, so any failed
 * request reaches the caller as a single message string.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.callbacks.StartFitnessCallback;

final class StartFitnessErrorListener implements ErrorListener {

    final Context context;
    final StartFitnessCallback callback;

    StartFitnessErrorListener(StartFitnessCallback callback, Context context){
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
