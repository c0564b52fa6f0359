/*
 * Fetches the band list with a GET and delivers it through a NabuBandsCallback. Jackson maps a
 * successful body into a NabuBand array, which goes to onResult. Any exception while mapping, and
 * any Volley failure, becomes a NetworkErrorMapper message passed to onError. Headers are built
 * from the weakly held context.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabuutility.callbacks.NabuBandsCallback;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.models.NabuBand;

import java.io.IOException;
import java.util.Map;

public final class BandDetailsRequest extends BaseStringRequest
{
    public BandDetailsRequest(Context paramContext, final NabuBandsCallback callback) {
        super(paramContext, Method.GET, "https://bands.example/api/band/details.json", new Response.Listener<String>() {

            @Override
            public void onResponse(String str) {
                // A new mapper is made for each response. Unknown JSON fields are ignored rather
                // than failing the mapping, so extra fields from the server do not turn a success
                // into onError.
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    // An empty array yields a zero-length result; the JSON literal null yields
                    // null handed to onResult.
                    NabuBand[] available = mapper.readValue(str, NabuBand[].class);
                    callback.onResult(available);
                } catch (JsonParseException parseError) {
                    callback.onError(NetworkErrorMapper.getVolleyErrorMessage(parseError));
                } catch (JsonMappingException mapError) {
                    callback.onError(NetworkErrorMapper.getVolleyErrorMessage(mapError));
                } catch (IOException ioError) {
                    callback.onError(NetworkErrorMapper.getVolleyErrorMessage(ioError));
                } catch (Exception e) {
                    callback.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError paramVolleyError) {
                callback.onError(NetworkErrorMapper.getVolleyErrorMessage(paramVolleyError));
            }
        });
    }

    @Override public final Map<String, String> getHeaders() {
        // contextRef.get() returns null once the context has been collected, and that null is
        // passed on as is.
        return RequestHeaders.buildHeaders(this.contextRef.get(), 1011, "v1");
    }
}
