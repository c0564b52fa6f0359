/*
 * POSTs to a fixed start_history URL, with StartHistoryResponseListener and
 * StartHistoryErrorListener reporting to one callback.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.tallavik.android.nabuutility.callbacks.StartHistoryCallback;

import java.util.Map;

public final class StartHistoryRequest extends BaseStringRequest {
    public StartHistoryRequest(Context context, StartHistoryCallback callback) {
        super(context, Method.POST, "https://api.service.example/api/emulator/start_history.json", new StartHistoryResponseListener(callback, context),
                new StartHistoryErrorListener(callback, context));
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Headers come entirely from RequestHeaders.buildHeaders with the fixed arguments 1010 and
        // "v3", read at send time.
        return RequestHeaders.buildHeaders(AuthStore.get(), 1010, "v3");

    }
}
