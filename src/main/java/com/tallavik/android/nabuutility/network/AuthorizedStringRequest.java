package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.Response;

import java.util.Map;

/**
 * Base class for a request which sends the headers built at construction with every request it makes.
 */
class AuthorizedStringRequest extends BaseStringRequest {
    /**
     * Fixed at construction, so later changes to the stored credentials do not reach this request.
     */
    private Map<String,String> headers;

    protected AuthorizedStringRequest(Context context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(context, method, url, listener, errorListener);
        headers = RequestHeaders.authHeaders(context);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Subclasses that override getHeaders bypass this cached map.
        return headers;
    }
}
