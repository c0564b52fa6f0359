/*
 * Looks up the signed-in Google user's profile with an OAuth access token and returns the first
 * email address listed. The token is appended to the query string, and the reply text is parsed
 * with org.json. Any parse or network failure reaches the callback's onError through
 * NetworkErrorMapper.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.callbacks.ProfileCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleProfileRequest extends BaseStringRequest {
    public GoogleProfileRequest(Context context, String access_token, final ProfileCallback callback) {
        super(context, Request.Method.GET,
                "https://www.googleapis.com/plus/v1/people/me?access_token=" + access_token,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String resp) {
                        try {
                            JSONObject jsonObject = new JSONObject(resp);
                            // getJSONArray throws JSONException when "emails" is absent, and
                            // getJSONObject(0) throws when the array is empty, so both cases end
                            // in onError.
                            JSONArray dataObject = jsonObject.getJSONArray("emails");
                            JSONObject firstObject = dataObject.getJSONObject(0);
                            // optString returns an empty string instead of throwing when the first
                            // entry has no "value", so onResult can receive "".
                            String email = firstObject.optString("value");
                            callback.onResult(email);
                        }  catch (JSONException e) {
                            callback.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                        }
                    }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                callback.onError(NetworkErrorMapper.getVolleyErrorMessage(arg0));
            }
        });
    }
}
