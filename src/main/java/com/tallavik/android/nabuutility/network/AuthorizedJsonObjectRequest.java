/*
 * Base for JSON-object requests that are always sent as POST and share one retry policy. The
 * caller's context is held weakly, so the request alone does not keep it reachable. Headers are a
 * copy of the superclass headers passed through RequestHeaders.addUserAgent.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

abstract class AuthorizedJsonObjectRequest extends JsonObjectRequest
{
    protected WeakReference<Context> contextRef;

    protected AuthorizedJsonObjectRequest(Context context, String url, JSONObject requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, requestBody, listener, errorListener);

        // Volley adds the timeout times 2 on each retry, so timeouts run 5000, 15000 and 45000 ms
        // over up to four attempts.
        setRetryPolicy(new DefaultRetryPolicy(5000, 3, 2f));
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return RequestHeaders.addUserAgent(contextRef, new HashMap<String, String>(super.getHeaders()));
    }
}
