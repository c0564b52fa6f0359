/*
 * Exchanges a refresh token for a new Token by posting form fields to the vendor's OAuth endpoint.
 * The client id, scope and refresh token are stored after the base constructor, and getParams
 * reads them back when Volley builds the body. The reply is mapped to Token with unknown fields
 * ignored. Unlike the other requests here, it builds form headers from its own weak context
 * reference instead of calling RequestHeaders.buildHeaders.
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
import com.tallavik.android.nabuutility.callbacks.TokenListener;
import com.tallavik.android.nabuutility.models.Token;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class TokenRequest2 extends BaseStringRequest {
	String clientId = "";
	String scope = "";
    String refreshToken = "";
    /**
     * Held weakly so a pending request does not keep the Context alive. formHeaders receives the
     * reference itself, so it sees get() returning null once the Context is collected.
     */
    protected WeakReference<Context> contextRef2;
    public TokenRequest2(Context context, String refreshToken, String client_id, String scope, final TokenListener listener) {

        super(context, Request.Method.POST, "https://auth.vendor.example/misoauth", new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                ObjectMapper mapper = new ObjectMapper();
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                try {
                    Token token = mapper.readValue(arg0, Token.class);
					// Each reply that parses goes to onResult with no status check, unlike the
					// other requests. Token fields missing from the reply stay at their defaults.
					listener.onResult(token);
                } catch (JsonParseException e) {
					listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                } catch (JsonMappingException e) {
					listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                } catch (IOException e) {
					listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                } catch(Exception e) {
					// Runtime exceptions, including any from the listener's onResult, are routed
					// to onError.
					listener.onError(NetworkErrorMapper.getVolleyErrorMessage(e));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {

				listener.onError(NetworkErrorMapper.getVolleyErrorMessage(arg0));
            }
        });

        contextRef2 = new WeakReference<>(context);

        this.clientId = client_id;
        this.scope = scope;
		this.refreshToken = refreshToken;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The grant type is fixed for every call, and the other three values come from the
        // constructor. HashMap keeps no order, so the field order in the body is not fixed.
        params.put("grant_type", "miso_utility");
		params.put("refresh_token", this.refreshToken);
		params.put("client_id", this.clientId);
		params.put("scope", this.scope);
        return params;
    }

	@Override
	public final Map<String, String> getHeaders() {
		// Passes the weak reference rather than a Context, unlike buildHeaders in the other
		// requests.
		return RequestHeaders.formHeaders(contextRef2);
	}
}
