/*
 * Turns the start-sleep reply into a boolean for the SleepStartCallback. Jackson maps the JSON
 * body onto NabuStatus, and a status of 1 means success.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabuutility.callbacks.SleepStartCallback;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.models.NabuStatus;

import java.io.IOException;

final class StartSleepResponseListener implements Response.Listener<String> {
    final SleepStartCallback callback;
    final Context context;

    StartSleepResponseListener(SleepStartCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResponse(String response) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Any status other than 1, including a missing one that leaves the field at its
            // default, still goes to onResult, with false, and not to onError.
            NabuStatus status = mapper.readValue(response, NabuStatus.class);
            this.callback.onResult(status.status == 1);
        } catch (JsonParseException jpe) {
            this.callback.onError(NetworkErrorMapper.getVolleyErrorMessage(jpe));
        } catch (JsonMappingException jme) {
            this.callback.onError(NetworkErrorMapper.getVolleyErrorMessage(jme));
        } catch (IOException ioe) {
            this.callback.onError(NetworkErrorMapper.getVolleyErrorMessage(ioe));
        } catch (Exception e) {
            this.callback.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
        }
    }
}
