/*
 * Issues a GET for sleep status to a fixed URL, with SleepStatusResponseListener and
 * SleepStatusErrorListener reporting to one callback.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Request;
import com.tallavik.android.nabuutility.callbacks.SleepStatusCallback;

import java.util.Map;

public final class SleepStatusRequest extends BaseStringRequest {
    public SleepStatusRequest(Context context, SleepStatusCallback callback) {
        super(context, Request.Method.GET,"https://api.service.example/api/emulator/status_sleep.json",
                new SleepStatusResponseListener(callback, context), new SleepStatusErrorListener(callback, context));
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Headers come entirely from RequestHeaders.buildHeaders with the fixed arguments 1010 and
        // "v3", read at send time.
        return RequestHeaders.buildHeaders(AuthStore.get(), 1010, "v3");
    }
}
