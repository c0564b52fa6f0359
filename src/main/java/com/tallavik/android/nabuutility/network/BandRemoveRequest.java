/*
 * Asks the server, with a POST, to remove a band identified by its id in the query string, and
 * reports whether the server accepted it. The reply is read as a NabuStatus, and its status field
 * becomes a boolean result. Parse failures and Volley errors both go to onError as mapped
 * messages. Headers come from RequestHeaders with a JSON content type and the account's uuid/token
 * Authorization.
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
import com.tallavik.android.nabuutility.callbacks.BandRemoveCallback;
import com.tallavik.android.nabuutility.models.NabuStatus;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;

import java.io.IOException;
import java.util.Map;

public final class BandRemoveRequest extends BaseStringRequest {
    public BandRemoveRequest(Context context, String bandId, final BandRemoveCallback callback) {
        // bandId must not be null, because String.concat throws on a null argument. The value is
        // appended as given, with no encoding.
        super(context, Request.Method.POST, "https://api.band.example/api/band/remove.json?band_id=".concat(bandId), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                try {
                    NabuStatus responseObj = objectMapper.readValue(s, NabuStatus.class);
                    // Only status 1 counts as success. {"status":1} gives true, while {"status":0}
                    // or any other number gives false rather than an error.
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
                callback.onError(NetworkErrorMapper.getVolleyErrorMessage(error));
            }
        });
    }

    @Override
    public Map<String, String> getHeaders() {
        // Type 1011 selects the application/json Content-Type. The context comes from the base
        // class's weak reference, so it can be null once the context has been collected.
        return RequestHeaders.buildHeaders(contextRef.get(), 1011);
    }
}
