/*
 * Builds a POST request to the emulator stop_sleep endpoint. Unlike the start request, it sends no
 * form parameters, and it uses the same header builder and arguments.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.SleepStopCallback;
import com.tallavik.android.nabuutility.crypto.Logger2;

import java.util.Map;

public final class StopSleepRequest extends BaseStringRequest {
    public StopSleepRequest(Context context, SleepStopCallback callback) {
        super(context, Method.POST, "https://api.device.example/api/emulator/stop_sleep.json", new StopSleepResponseListener(callback, context), new
                StopSleepErrorListener(callback, context));
        // Logs the endpoint each time a request object is built, not when it is sent.
        Logger2.logError("https://api.device.example/api/emulator/stop_sleep.json");
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = RequestHeaders.buildHeaders(contextRef.get(), 1010, "v3");
        return headers;
    }
}
