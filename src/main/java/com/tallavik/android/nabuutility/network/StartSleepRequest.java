/*
 * Builds a POST request to the emulator start_sleep endpoint. It sends sleep_start and sleep_stop
 * as form parameters and sets its headers through RequestHeaders.buildHeaders. The result goes to
 * the SleepStartCallback through the paired response and error listeners.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.tallavik.android.nabuutility.callbacks.SleepStartCallback;
import com.tallavik.android.nabuutility.crypto.Logger2;

import java.util.HashMap;
import java.util.Map;

public final class StartSleepRequest extends BaseStringRequest {
    /**
     * The "0" defaults are replaced in the constructor by whatever the caller passes.
     */
    String sleepStart = "0";
    String sleepStop = "0";

    public StartSleepRequest(Context context, String sleepStart, String sleepStop,
                             SleepStartCallback callback) {
        super(context, Method.POST, "https://api.device.example/api/emulator/start_sleep.json", new StartSleepResponseListener(callback, context), new
                StartSleepErrorListener(callback, context));
            this.sleepStart = sleepStart;
        this.sleepStop = sleepStop;
    }

    @Override
    protected final Map<String, String> getParams() throws AuthFailureError {
        // Volley's base getParams returns null, so a new map is created here rather than adding to
        // null.
        Map<String, String> params = super.getParams();

        if (params == null) {
            params = new HashMap<String, String>();
        }

        params.put("sleep_start", sleepStart);
        params.put("sleep_stop", sleepStop);

        Logger2.logLongError("sleep_start", sleepStart);
        Logger2.logLongError("sleep_stop", sleepStop);
        return params;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // contextRef is inherited from BaseStringRequest; the arguments are passed unchanged and
        // are the same as those in StopSleepRequest.
        Map<String, String> headers = RequestHeaders.buildHeaders(contextRef.get(), 1010, "v3");
        return headers;
    }
}
