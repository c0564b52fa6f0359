/*
 * Posts a string body as UTF-8 XML and reads the XML reply into a caller-given class with a shared
 * Simple XML Persister, delivering the object to the listener. The public constructor builds the
 * header map once from the context through RequestHeaders and then stores the body. The private
 * constructor sets the method, class, headers and listener. Decoding and mapping failures reach
 * the error listener as a ParseError or a VolleyError.
 */
package com.tallavik.android.nabuutility.requests2;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.network.RequestHeaders;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Custom XML request.
 */
public final class XmlRequest<T> extends Request<T> 
{
    private static final Serializer serializer;
    private final Listener<T> listener;
    private String body;
    private final Map<String, String> headers;
    private final Class<T> responseType;

	static
    {
        serializer = new Persister();
    }

    public XmlRequest(final Context context, final String url, String postBody, final Class<T> returnTypeClass,
			final Listener<T> listener, final Response.ErrorListener errorListener)
    {
        // Headers are computed now, so the context is read at construction rather than when the
        // request is sent.
        this(url, returnTypeClass,
             RequestHeaders.addUserAgent(new WeakReference<>(context), null), listener, errorListener);
        // Set after the delegating constructor returns, which is why this field is not final.
        this.body = postBody;
    }

    @Override
    public final byte[] getBody()
    {
        byte[] bytes = null;

        // A null body gives a null array, and the POST then goes out without body bytes.
        if (body != null)
        {
            try
            {
                bytes = body.getBytes(utf8);
            }
            catch (final UnsupportedEncodingException uee)
            {
                // If the encoding lookup fails, the error is logged and null is returned, the same
                // as a missing body.
                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, utf8);
            }
        }

        return bytes;
    }

    @Override
    public final String getBodyContentType()
    {
        return contentType;
    }

	private static final String contentType;
	private static final String utf8 = "utf-8";
	static
    {
        // Gives "application/xml; charset=utf-8".
        contentType = String.format("application/xml; charset=%s", utf8);
    }

    private XmlRequest(final String url, Class<T> returnTypeClass, Map<String, String> headers,
			Listener<T> listener, Response.ErrorListener errorListener)
    {
        super(Method.POST, url, errorListener);
        this.responseType = returnTypeClass;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError
    {
        // A null map falls back to Volley's default headers.
        if (headers != null)
            return headers;
        else
            return super.getHeaders();
    }

    @Override
    protected final void deliverResponse(final T response)
    {
        listener.onResponse(response);
    }

    @Override
    protected final Response<T> parseNetworkResponse(final NetworkResponse response)
    {
        Response<T> ret;

        try
        {
            String xml =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The full decoded reply is logged before it is mapped.
            Logger2.logInfoWithTag("Cop response", xml);
            // A non-strict read: XML elements missing from the target class do not fail the parse.
            ret = Response.success(
                    serializer.read(responseType, xml, false),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (final UnsupportedEncodingException e)
        {
            ret = Response.error(new ParseError(e));
        }
        catch (final Exception e)
        {
            // Other exceptions, including mapping failures, become a VolleyError carrying only the
            // exception's message.
            ret = Response.error(new VolleyError(e.getMessage()));
        }

        return ret;
    }
}
