/*
 * Turns the string reply of DeviceTokenRequest into a NabuStatus with Jackson and reports a
 * boolean to DeviceTokenCallback. Any failure from parsing onward goes to onError as a message
 * from NetworkErrorMapper.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response.Listener;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.callbacks.DeviceTokenCallback;
import com.tallavik.android.nabuutility.models.NabuStatus;

import java.io.IOException;

final class DeviceTokenResponseListener implements Listener {
    final Context context;
    final DeviceTokenCallback callback;

    DeviceTokenResponseListener(DeviceTokenCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast sits outside the try, so a non-String response would throw here instead of
        // reaching onError.
        String json_response = (String) response;
        NabuStatus status = null;
        ObjectMapper mapper = new ObjectMapper();
        // Unknown JSON properties are ignored, so extra fields in the reply do not fail the parse.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            status = mapper.readValue(json_response, NabuStatus.class);
            // For example, {"status":1} gives onResult(true), and any other status value gives
            // false. Because this call is inside the try, an exception thrown by onResult itself
            // also ends up in onError.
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
