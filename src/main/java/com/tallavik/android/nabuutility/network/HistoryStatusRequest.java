/*
 * Issues a GET for history status to a fixed URL, with HistoryStatusResponseListener and
 * HistoryStatusErrorListener reporting to one callback.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Request;
import com.tallavik.android.nabuutility.callbacks.HistoryStatusCallback;

import java.util.Map;

public final class HistoryStatusRequest extends BaseStringRequest {
    public HistoryStatusRequest(Context context, HistoryStatusCallback callback) {
        super(context, Request.Method.GET,"https://api.service.example/api/emulator/status_history.json",
                new HistoryStatusResponseListener(callback, context), new HistoryStatusErrorListener(callback, context));
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Headers come entirely from RequestHeaders.buildHeaders with the fixed arguments 1010 and
        // "v3", read when Volley sends the request.
        return RequestHeaders.buildHeaders(AuthStore.get(), 1010, "v3");
    }
}
