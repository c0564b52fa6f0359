/*
 * Fetches a URL with a low-priority GET and passes the raw NetworkResponse, body and headers
 * untouched, to the listener. Only the cache entry is derived from the headers. One static lock
 * serialises parsing across all instances, and an out-of-memory failure while parsing is turned
 * into a ParseError.
 */
package com.tallavik.android.nabuutility.requests2;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tallavik.android.nabuutility.network.RequestHeaders;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Custom async request for any type of network content.
 */
public final class NetworkResponseRequest extends Request<NetworkResponse>
{
    private static final Object lock = new Object();

    private final Listener<NetworkResponse> listener;

    /**
     * With a 1 s start and multiplier 2, each retry adds the current timeout times two, so the
     * attempts wait 1 s, 3 s and 9 s.
     */
    public NetworkResponseRequest(final Context context, final String url, final Listener<NetworkResponse> listener,
                                  final Response.ErrorListener errorListener)
    {
        super(Request.Method.GET, url, errorListener);

        // Weak ref to context.
        contextRef = new WeakReference<>(context);
        // 1 s initial timeout, 2 retries, backoff multiplier 2
        setRetryPolicy(new DefaultRetryPolicy(1000, 2, 2));
        this.listener = listener;
    }


    @Override
    public final Priority getPriority()
    {
        // LOW lets Volley's queue take waiting requests of higher priority ahead of this one.
        return Priority.LOW;
    }

    @Override
    public final Map<String,String> getHeaders()
    {
        return RequestHeaders.addUserAgent(contextRef, null);
    }

    @Override
    protected final void deliverResponse(final NetworkResponse response)
    {
        listener.onResponse(response);
    }

    @Override
    protected final Response<NetworkResponse> parseNetworkResponse(final NetworkResponse response)
    {
        // Serialise all parsing on a global lock.
        synchronized (lock) 
		{
            try 
			{
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
            catch (final OutOfMemoryError e) 
			{
                // An OutOfMemoryError here becomes a ParseError for the error listener rather than
                // escaping the network thread.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Weak reference to context.
     */
    protected WeakReference<Context> contextRef;
}
