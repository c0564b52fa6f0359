/*
 * Parses the start fitness reply into a NabuStatus and tells StartFitnessCallback whether its
 * status equals 1. Any parse or callback failure is sent to onError.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response.Listener;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.callbacks.StartFitnessCallback;
import com.tallavik.android.nabuutility.models.NabuStatus;

import java.io.IOException;

final class StartFitnessResponseListener implements Listener {
    final Context context;
    final StartFitnessCallback callback;

    StartFitnessResponseListener(StartFitnessCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResponse(Object response) {
        String json_response = (String) response;
        NabuStatus status = null;
        // Jackson's default of failing on unknown properties is kept, so a reply containing a
        // field that NabuStatus does not declare reaches onError.
        ObjectMapper mapper = new ObjectMapper();
        try {
            status = mapper.readValue(json_response, NabuStatus.class);
            // A status of 1, as in {"status":1}, yields true; any other value yields false. An
            // exception from onResult is caught below and also reported through onError.
            callback.onResult(status.status == 1);
        } catch (JsonParseException e) {
            callback.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
        } catch (JsonMappingException e) {
            callback.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
        } catch (IOException e) {
            callback.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
        } catch (Exception e) {
            callback.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
        }
    }
}
