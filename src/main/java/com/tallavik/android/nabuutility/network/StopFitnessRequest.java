/*
 * POSTs to a fixed stop_fitness URL, with StopFitnessResponseListener and StopFitnessErrorListener
 * reporting to one callback.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Request;
import com.tallavik.android.nabuutility.callbacks.StopFitnessCallback;

import java.util.Map;

public final class StopFitnessRequest extends BaseStringRequest {
    public StopFitnessRequest(Context context, StopFitnessCallback callback) {
        super(context, Request.Method.POST, "https://api.service.example/api/emulator/stop_fitness.json",
                new StopFitnessResponseListener(callback, context), new StopFitnessErrorListener(callback, context));
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Headers come entirely from RequestHeaders.buildHeaders with the fixed arguments 1010 and
        // "v3", read when Volley sends the request.
        return RequestHeaders.buildHeaders(AuthStore.get(), 1010, "v3");
    }
}
