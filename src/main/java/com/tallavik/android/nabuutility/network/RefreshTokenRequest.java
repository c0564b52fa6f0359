/*
 * Exchanges a refresh token for a new Token at the OAuth token endpoint. The POST body is
 * form-encoded from getParams, which Volley calls when it builds the request. The headers set only
 * the form Content-Type plus User-Agent, with no Authorization. The response is mapped onto Token
 * with unknown fields ignored. Unlike the other requests here, errors go through
 * NetworkErrorMapper.getVolleyErrorDescription rather than getVolleyErrorMessage.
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
import com.tallavik.android.nabuutility.callbacks.TokenCallback;
import com.tallavik.android.nabuutility.models.Token;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class RefreshTokenRequest extends BaseStringRequest {
    /**
     * These are set only after super returns, so they stay null until the constructor completes.
     * getParams reads them later, when the body is built.
     */
    String clientId;
    String refreshToken;
    /**
     * A separate weak reference, used only for the headers, so holding the request does not keep
     * the context alive.
     */
    private WeakReference<Context> contextRef4;

    public RefreshTokenRequest(final Context context, String clientId, String refreshToken, final TokenCallback callback) {
        super(context, Request.Method.POST, "https://oauth.band.example/token", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    Token responseObj = objectMapper.readValue(s, Token.class);
                    callback.onResult(responseObj);
                } catch (JsonParseException e) {
                    callback.onError(NetworkErrorMapper.getVolleyErrorDescription(e));
                } catch (JsonMappingException e) {
                    callback.onError(NetworkErrorMapper.getVolleyErrorDescription(e));
                } catch (IOException e) {
                    callback.onError(NetworkErrorMapper.getVolleyErrorDescription(e));
                } catch (NullPointerException e) {
                    callback.onError(NetworkErrorMapper.getVolleyErrorDescription(e));
                } catch (Exception e) {
                    callback.onError(NetworkErrorMapper.getVolleyErrorDescription(e));
                }

            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(NetworkErrorMapper.getVolleyErrorDescription(error));
            }
        });

        contextRef4 = new WeakReference<Context>(context);
        this.clientId = clientId;
        this.refreshToken = refreshToken;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // These follow the OAuth 2.0 refresh grant: grant_type=refresh_token, refresh_token and
        // client_id, sent as form fields. HashMap gives the fields no fixed order.
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        params.put("client_id", clientId);

        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return RequestHeaders.formHeaders(contextRef4);
    }
}
