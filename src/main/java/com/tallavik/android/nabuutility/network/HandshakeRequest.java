/*
 * Posts two band ids to the handshake endpoint as form parameters and reports whether the server
 * answered with status 1. The ids are stored in fields after the base constructor runs. Volley
 * reads them back through getParams when it builds the body, so they are in place before the
 * request is sent. The reply is mapped to HandshakeResponse with unknown fields ignored.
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
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.callbacks.HandshakeListener;
import com.tallavik.android.nabuutility.models.HandshakeResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class HandshakeRequest extends BaseStringRequest {
    /**
     * Field initializers run after super returns and before the assignments at the end of the
     * constructor, so these empty strings are replaced at once.
     */
    String bandId1 = "";
    String bandId2 = "";

    public HandshakeRequest(Context context, String bandId1, String bandId2, final HandshakeListener listener) {
        super(context, Request.Method.POST, "https://api.vendor.example/api/handshake",
                new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    HandshakeResponse response = mapper.readValue(arg0, HandshakeResponse.class);
                    // A status of 1 passes true, and any other value passes false rather than an
                    // error.
                    listener.onResult(response.status == 1);
                } catch (JsonParseException e) {
					listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                } catch (JsonMappingException e) {
					listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                } catch (IOException e) {
					listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                } catch(Exception e) {
					listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                listener.onError(NetworkErrorMapper.getVolleyErrorMessage(arg0));
            }
        });

        this.bandId1 = bandId1;
        this.bandId2 = bandId2;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The keys are the form field names sent to the server. A null band id is stored in the
        // map as null.
        params.put("band_id1", bandId1);
        params.put("band_id2", bandId2);
        return params;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Header code 1010, matching SyncNotifyRequest, unlike the 1011 used by the settings
        // calls.
        return RequestHeaders.buildHeaders(contextRef.get(), 1010);
    }
}
