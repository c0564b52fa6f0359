/*
 * Tells the server that a band finished a sync and reports whether the server replied with status
 * 1. It sends the band id, the sync time and the last record time as POST form parameters. These
 * values are kept in fields set after the base constructor, and Volley reads them through
 * getParams when it builds the body. Parse failures and network errors reach the callback's
 * onError through NetworkErrorMapper.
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
import com.tallavik.android.nabuutility.callbacks.ApiCallback;
import com.tallavik.android.nabuutility.models.NabuStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class SyncNotifyRequest extends BaseStringRequest {
    String bandId = "";
    /**
     * Stored as the raw long passed in and sent as decimal text, so 1500 becomes "1500".
     */
    long syncTime = 0;
    String lastRecordTime = "";

    public SyncNotifyRequest(Context context, String bandId, long syncTime, String lastRecordTime, final ApiCallback callback) {
        super(context, Request.Method.POST, "https://api.vendor.example/api/upload/notify_sync.json",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                        try {
                            NabuStatus response = mapper.readValue(arg0, NabuStatus.class);
                            // Only status 1 yields true, and other values are passed as false.
                            boolean isSuccess = response.status == 1;
                            callback.onResult(isSuccess);

                        } catch (JsonParseException e) {
							callback.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
							callback.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                            e.printStackTrace();
                        } catch (IOException e) {
							callback.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                            e.printStackTrace();
                        } catch(Exception e) {
							callback.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
				callback.onError(NetworkErrorMapper.getVolleyErrorMessage(arg0));
            }
        });
        this.bandId = bandId;
        this.syncTime = syncTime;
        this.lastRecordTime = lastRecordTime;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("band_id", bandId);
        params.put("sync_time", String.valueOf(syncTime));
        // String.valueOf on a String returns it unchanged, or the text "null" when lastRecordTime
        // is null, so this entry is never null. The band_id entry is put as given.
        params.put("last_record_time", String.valueOf(lastRecordTime));
        return params;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Header code 1010, matching HandshakeRequest.
        return RequestHeaders.buildHeaders(contextRef.get(), 1010);
    }
}
