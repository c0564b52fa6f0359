/*
 * Asks the server to remove a merge between two band accounts and reports success as a boolean.
 * Both ids travel in the query string of a POST, with accountId2 as from_band_id and accountId1 as
 * to_band_id. The parameter order at the call site is therefore the reverse of the URL order. The
 * JSON reply maps onto NabuStatus, and only status 1 counts as success.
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
import com.tallavik.android.nabuutility.callbacks.MergeListener;
import com.tallavik.android.nabuutility.models.NabuStatus;

import java.io.IOException;
import java.util.Map;

public final class RemoveMergeRequest extends BaseStringRequest {
	public RemoveMergeRequest(Context context, String accountId2, String accountId1, final MergeListener listener) {
        // String.concat throws NullPointerException on a null argument, so both ids must be
        // non-null. For accountId2 "A" and accountId1 "B", the URL ends
        // "?from_band_id=A&to_band_id=B".
        super(context, Request.Method.POST, "https://api.vendor.example/api/band/remove_merge.json?from_band_id=".concat(accountId2)
                .concat("&to_band_id=").concat(accountId1),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                        try {
                            NabuStatus mergeResponse = mapper.readValue(arg0, NabuStatus.class);
                            // Any status other than 1, such as 0, is passed to onResult as false.
                            boolean isSuccess = mergeResponse.status == 1;
							listener.onResult(isSuccess);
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
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Header code 1011, as for the settings requests.
        return RequestHeaders.buildHeaders(contextRef.get(), 1011);
    }
}
