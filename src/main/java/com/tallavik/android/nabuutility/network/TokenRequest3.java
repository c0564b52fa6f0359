/*
 * Requests a new token with a form POST to the token endpoint and passes the parsed Token to a
 * TokenCallback. The constructor stores uuid, token and scope. When Volley builds the body it
 * calls getParams, which encodes those values together with fixed grant and client fields; it
 * calls getHeaders for form headers from a weak context. A mapped body goes to onResult. Any
 * mapping failure, and any Volley error, goes to onError as a NetworkErrorMapper description.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabuutility.callbacks.TokenCallback;
import com.tallavik.android.nabuutility.crypto.NetworkErrorMapper;
import com.tallavik.android.nabuutility.models.Token;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Request a new token for the given scope.
 *
 * POST /token
 *
 * Parameters:
 *      uuid (String)
 *      token (String)
 *      scope (String)
 *      client_id (String)
 *      grant type (String) (password)
 */

public final class TokenRequest3 extends BaseStringRequest {
    /**
     * A second weak reference to the same context as the inherited contextRef; getHeaders reads
     * this one.
     */
    protected WeakReference<Context> requestContext;
    /**
     * These are set after super returns. Volley reads them through getParams only when it builds
     * the body at dispatch, which is after the constructor has finished.
     */
    String uuid,token,scope;

    public TokenRequest3(Context context, String uuid, String token, String scope, final TokenCallback callback){
        super(context, Method.POST, "https://oauth2.accounts.example/token", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                        try {
                            Token t = objectMapper.readValue(response, Token.class);
                            // A body that parses to null reaches onResult as null, since
                            // readValue of the JSON literal null returns null.
                            callback.onResult(t);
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
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(NetworkErrorMapper.getVolleyErrorDescription(error));

                    }
                });



        this.requestContext = new WeakReference<Context>(context);
        this.uuid = uuid;
        this.token = token;
        this.scope = scope;
    }



    @Override
    protected Map<String, String> getParams() {
        // A new HashMap is built on each call, so the order of fields in the encoded body is not
        // fixed.
        Map<String, String> params = new HashMap<String, String>();

        params.put("grant_type", "password");
        params.put("refresh_token", "1");
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("uuid", uuid);
        params.put("token", token);
        params.put("scope", scope);

        return params;
    }


    @Override
    public Map<String, String> getHeaders() {


        return RequestHeaders.formHeaders(requestContext);
    }


}
