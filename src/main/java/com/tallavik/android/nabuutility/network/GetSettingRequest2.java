/*
 * Fetches the SNS application settings stored for a band and delivers them as an SnsAppList. The
 * server reply is expected to be a bare JSON array. Jackson maps it to an SnsApplication array,
 * which is then wrapped as a list inside a new SnsAppList. Parse failures and network errors both
 * reach the listener's onError through NetworkErrorMapper, and their stack traces are printed.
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
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.callbacks.GetSettingListener;
import com.tallavik.android.nabuutility.models.SnsAppList;
import com.tallavik.android.nabuutility.models.SnsApplication;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class GetSettingRequest2 extends BaseStringRequest {
    public GetSettingRequest2(Context context, String bandId, final GetSettingListener listener) {
        // GET on the same per-band path that AddSettingRequest sends to, so reads and writes
        // address one settings resource.
        super(context, Request.Method.GET, "https://api.vendor.example/api/setting/" + bandId + ".json?mode=test",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        Logger2.logError(arg0);
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                        try {
                            // Reading as an array means a reply object such as {"status":0} fails
                            // with a JsonMappingException instead of yielding an empty list. A
                            // reply of "[]" gives an empty list.
                            SnsApplication[] applicationArray = mapper.readValue(arg0, SnsApplication[].class);
                            SnsAppList appList = new SnsAppList();
                            // Arrays.asList returns a fixed-size list backed by the array, so
                            // callers can replace elements, but adding or removing elements throws
                            // UnsupportedOperationException.
                            List<SnsApplication> appListData = Arrays.asList(applicationArray);
                            appList.appList = appListData;

                            listener.onResult(appList);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
							listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
							listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                        } catch (IOException e) {
                            e.printStackTrace();
							listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
				listener.onError(NetworkErrorMapper.getVolleyErrorMessage(arg0));
                arg0.printStackTrace();
            }
        });

        // Logs the settings URL for this band once the base request has been set up.
        Logger2.logError(NabuUtility.concat("https://api.vendor.example/api/setting/", bandId, ".json"));
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Header code 1011, the same as the other settings calls.
        return RequestHeaders.buildHeaders(contextRef.get(), 1011);
    }
}
