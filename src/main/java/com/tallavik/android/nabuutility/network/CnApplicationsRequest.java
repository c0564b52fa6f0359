/*
 * Fetches the alternate application catalogue from the apps-cn endpoint and delivers it to the
 * same ApplicationsCallback type that ApplicationsRequest uses, so callers can use either one. The
 * JSON array is mapped to NabuApplication objects, with unknown fields ignored. Parse errors and
 * Volley failures are both converted by NetworkErrorMapper and sent to onError.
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
import com.tallavik.android.nabuutility.callbacks.ApplicationsCallback;
import com.tallavik.android.nabuutility.models.NabuApplication;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;

import java.io.IOException;
import java.util.Arrays;

public final class CnApplicationsRequest extends BaseStringRequest {

    public CnApplicationsRequest(Context context, final ApplicationsCallback callback) {
        super(context, Request.Method.GET, "https://apps.band.example/apps-cn", new Response.Listener<String>() {
            @Override
            public void onResponse(String r) {
                // A new ObjectMapper is built for each response, so no mapper configuration is
                // shared between requests.
                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    NabuApplication[] responseObj = objectMapper.readValue(r, NabuApplication[].class);
                    // An empty array gives an empty list. The list is fixed-size, so callers
                    // cannot add to it.
                    callback.onResult(Arrays.asList(responseObj));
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
}
