/*
 * Sends a PUT to the band's JSON endpoint, built from the trimmed address, and tells a
 * BooleanCallback whether the returned status equals 1. Jackson maps the body into NabuStatus and
 * ignores unknown fields. Mapping failures go to onError as a NetworkErrorMapper message. Volley
 * failures also go to onError, and any exception thrown while reporting them is caught and
 * printed. Headers come from RequestHeaders.buildHeaders with the weakly held context.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabuutility.callbacks.BooleanCallback;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.models.NabuStatus;

import java.io.IOException;
import java.util.Map;

/**
 * Request a Band Status
 */

public class BandStatusRequest extends BaseStringRequest {
    /**
     * Create a single band status request.
     *
     * PUT /api/band/[band].json
     *
     * @param context
     * @param address identifier of the band
     * @param callback callback receiving whether the reported band status is 1
     */
    public BandStatusRequest(Context context, String address, final BooleanCallback callback) {
        // A null address makes trim() throw NullPointerException while the super arguments are
        // evaluated, so no request is built. Surrounding spaces are dropped, so " a1 " targets
        // /api/band/a1.json.
        super(context, Method.PUT, "https://bands.example/api/band/" + address.trim() + ".json", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                        try {
                            NabuStatus available = objectMapper.readValue(response, NabuStatus.class);
                            // If the body is the JSON literal null, available is null and this
                            // dereference throws NullPointerException, which the last catch turns
                            // into onError. Any status other than 1 gives onResult(false).
                            callback.onResult(available.status == 1);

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
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Exceptions thrown by the mapper or by the callback are printed here
                        // instead of propagating into Volley's delivery.
                        try {
                            callback.onError(NetworkErrorMapper.getVolleyErrorMessage(error));
                        } catch ( NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

        // Logger2.logError receives the full URL, address included, once the superclass
        // constructor has returned.
        Logger2.logError(NabuUtility.concatToString("https://bands.example/api/band/", address.trim(), ".json"));
    }


    @Override
    public Map<String, String> getHeaders() {


        return RequestHeaders.buildHeaders(contextRef.get(), 1011);
    }


}
