/*
 * POSTs to a fixed start_fitness URL, with StartFitnessResponseListener and
 * StartFitnessErrorListener reporting to one callback.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.StartFitnessCallback;

import java.util.Map;

public final class StartFitnessRequest extends BaseStringRequest {
    public StartFitnessRequest(Context context, StartFitnessCallback callback) {
        super(context, Method.POST, "https://api.service.example/api/emulator/start_fitness.json",
                new StartFitnessResponseListener(callback, context), new StartFitnessErrorListener(callback, context));
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Headers come entirely from RequestHeaders.buildHeaders with the fixed arguments 1010 and
        // "v3", read at send time.
        return RequestHeaders.buildHeaders(AuthStore.get(), 1010, "v3");
    }
}
