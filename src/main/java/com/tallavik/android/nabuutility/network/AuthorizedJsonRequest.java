/*
 * Abstract JSON request on top of ContextJsonRequest that applies the same 5000 ms, three-retry,
 * doubling-backoff policy and keeps its own weak context reference. Its getHeaders returns the
 * superclass headers unchanged.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

abstract class AuthorizedJsonRequest extends ContextJsonRequest
{
    protected WeakReference<Context> contextRef3;

    protected AuthorizedJsonRequest(Context context, String url, String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(context, url, tag, listener, errorListener);
        // This runs after super, so it replaces any policy the superclass constructor set.
        setRetryPolicy(new DefaultRetryPolicy(5000, 3, 2f));
        contextRef3 = new WeakReference<Context>(context);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return super.getHeaders();
    }

}
