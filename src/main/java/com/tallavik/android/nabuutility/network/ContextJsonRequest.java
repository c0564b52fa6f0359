/*
 * Sends a JSON string body with Volley's JsonRequest and parses the reply into a JSONObject for
 * the listener. The constructor always uses PUT and keeps the Context only through a
 * WeakReference. When Volley asks for headers, getHeaders hands that reference to
 * RequestHeaders.addUserAgent.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContextJsonRequest extends JsonRequest<JSONObject> {
    /**
     * Weak, so a queued request does not stop the Context from being garbage collected; subclasses
     * can read it.
     */
    protected WeakReference<Context> contextRef;

    public ContextJsonRequest(Context context, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.PUT, url, requestBody, listener, errorListener);
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> returnResponse;
        try {
            // The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
            // when none is given. An empty body or a top-level JSON array fails in the JSONObject
            // constructor and is returned as a ParseError.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            returnResponse = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (UnsupportedEncodingException e) {
            returnResponse = Response.error(new ParseError(e));
        }
        catch (JSONException je) {
            returnResponse = Response.error(new ParseError(je));
        }

        return returnResponse;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copied into a HashMap because Volley's base Request returns an immutable empty map by
        // default, so entries could not be added to it directly.
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());

        headers = RequestHeaders.addUserAgent(contextRef, headers);

        return headers;
    }
}
