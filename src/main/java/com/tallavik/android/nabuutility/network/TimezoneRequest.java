/*
 * Sends the device's timezone to the server as a form-encoded POST and reports whether the server
 * accepted it. The timezone string is kept in a field and read by getParams when Volley builds the
 * body. Headers use type 1010, so Content-Type matches that form body. The reply is mapped onto
 * NabuStatus, where status 1 means true and any other value means false.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabuutility.callbacks.TimezoneCallback;
import com.tallavik.android.nabuutility.models.NabuStatus;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class TimezoneRequest extends BaseStringRequest {
    /**
     * Starts as the empty string and is replaced in the constructor after super returns, so
     * getParams sends whatever the caller passed, null included.
     */
    private String timezone = "";
    public TimezoneRequest(Context context, String timezone, final TimezoneCallback callback) {
        super(context, Request.Method.POST, "https://api.band.example/api/timezone.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    NabuStatus responseObj = objectMapper.readValue(s, NabuStatus.class);
                    if (responseObj.status == 1)
                        callback.onResult(true);
                    else
                        callback.onResult(false);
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any exception thrown while mapping the error or inside onError is printed and
                // swallowed, so a failing callback does not propagate out of this listener.
                try {
                    callback.onError(NetworkErrorMapper.getVolleyErrorMessage(error));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.timezone = timezone;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The body becomes tz=<value>; with an empty timezone it is tz= with no value.
        params.put("tz", timezone);

        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        // 1010 gives application/x-www-form-urlencoded, matching the body from getParams, plus the
        // Authorization, Nabu-Model and User-Agent headers.
        return RequestHeaders.buildHeaders(contextRef.get(), 1010);
    }
}
