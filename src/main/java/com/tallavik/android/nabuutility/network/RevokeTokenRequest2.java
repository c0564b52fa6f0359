/*
 * Revokes a refresh token with a GET that carries the token in the query string, and reports true
 * whenever Volley delivers a successful response.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallavik.android.nabuutility.callbacks.RevokeTokenCallback;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;

public final class RevokeTokenRequest2 extends BaseStringRequest {

    public RevokeTokenRequest2(Context context, String refreshToken, final RevokeTokenCallback callback)
    {
        super(context, com.android.volley.Request.Method.GET, "https://oauth.band.example/revoke?refresh_token=" + refreshToken, new Response.Listener() {
            @Override
            public void onResponse(Object s) {
                // The response body is ignored. The catch only handles an exception thrown from
                // onResult itself, which is then reported through onError.
                try {
                    callback.onResult(true);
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
