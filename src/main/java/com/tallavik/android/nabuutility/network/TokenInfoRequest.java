/*
 * Checks an access token with a GET on the token-info endpoint, with the token appended as the
 * access_token query value, and reports through a BooleanCallback. A body that Jackson maps to a
 * Token, ignoring unknown fields, gives true. A Volley error goes to onError as a
 * NetworkErrorMapper message instead of a boolean. Headers come from RequestHeaders.formHeaders
 * with the weak context.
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
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.models.Token;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * This request checks whether a token is still valid.
 *
 * GET /tokeninfo?access_token=[token]
 */


public final class TokenInfoRequest extends AuthorizedStringRequest {
    /**
     * The constant ends with the query key and its equals sign, so the token is appended directly.
     * For example, "abc" gives .../tokeninfo?access_token=abc.
     */
    protected static final String TOKEN_INFO_URL = NabuUtility.concatToString("https://oauth2.accounts.example", "/tokeninfo?access_token=");


    public TokenInfoRequest(Context context, String recoveredToken, final BooleanCallback callback) throws UnsupportedEncodingException {
        // A null token makes concat throw NullPointerException before the request is created. The
        // base class logs this URL only up to the '?', so the token stays out of the debug log.
        super(context, Method.GET, TokenInfoRequest.TOKEN_INFO_URL.concat(recoveredToken), new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                        try {
                            Token t = objectMapper.readValue(response, Token.class);
                            // onResult is called with false when the parse yields null or throws.
                            callback.onResult(t != null);
                        } catch (JsonParseException e) {
                            // Parse failures are printed and reported as false; any unchecked
                            // exception escapes to Volley.
                            e.printStackTrace();
                            callback.onResult(false);
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                            callback.onResult(false);
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onResult(false);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(NetworkErrorMapper.getVolleyErrorMessage(error));
                    }
                });

    }

    @Override
    public Map<String, String> getHeaders() {

        // Replaces the header map held by AuthorizedStringRequest with form headers from the
        // weakly held context.
        return RequestHeaders.formHeaders(contextRef);
    }


}
