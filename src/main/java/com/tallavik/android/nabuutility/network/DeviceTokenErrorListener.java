/*
 * Adapts Volley's error callback to DeviceTokenCallback for DeviceTokenRequest, turning each
 * network or HTTP failure into one message string.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.callbacks.DeviceTokenCallback;

final class DeviceTokenErrorListener  implements ErrorListener {

    final Context context;
    final DeviceTokenCallback callback;

    DeviceTokenErrorListener(DeviceTokenCallback callback, Context context){
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // The error's type is not passed on; only the text from NetworkErrorMapper reaches
        // callback.onError.
        callback.onError(NetworkErrorMapper.getVolleyErrorMessage(error));
    }
}
