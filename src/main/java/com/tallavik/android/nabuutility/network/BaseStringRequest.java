/*
 * Common base for the string requests in this package. It logs the URL, sets a 5000 ms initial
 * timeout with three retries and a backoff multiplier of 2, and keeps the context in a weak
 * reference that subclasses read when they build headers.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.tallavik.android.nabuutility.crypto.Logger2;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class BaseStringRequest extends StringRequest {

    protected WeakReference<Context> contextRef;


    protected BaseStringRequest(Context context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // the query string is left out so that tokens passed in URLs stay out of the log
        int queryStart = url != null ? url.indexOf('?') : -1;
        Logger2.logDebug("Request URL", queryStart >= 0 ? url.substring(0, queryStart) : url);
        setRetryPolicy(new DefaultRetryPolicy(5000, 3, 2f));
        contextRef = new WeakReference<Context>(context);


    }

    @Override
    public Map<String, String> getHeaders()  {


        return RequestHeaders.addUserAgent(contextRef,null);
    }

}
