/*
 * Issues a GET for fitness status to a fixed URL, with FitnessStatusResponseListener and
 * FitnessStatusErrorListener reporting to one callback.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Request;
import com.tallavik.android.nabuutility.callbacks.FitnessStatusCallback;

import java.util.Map;

public final class FitnessStatusRequest extends BaseStringRequest {
    public FitnessStatusRequest(Context context, FitnessStatusCallback callback) {
        super(context, Request.Method.GET,"https://api.service.example/api/emulator/status_fitness.json",
                new FitnessStatusResponseListener(callback, context),
                new FitnessStatusErrorListener(callback, context));
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Headers come entirely from RequestHeaders.buildHeaders with the fixed arguments 1010 and
        // "v3". They are read when Volley sends the request.
        return RequestHeaders.buildHeaders(AuthStore.get(), 1010,"v3");
    }
}
