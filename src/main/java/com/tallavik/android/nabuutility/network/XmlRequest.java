/*
 * Sends a PUT whose body is an XML string and turns the XML response into an instance of the given
 * class with a shared Simple XML Persister. Headers are fixed at construction: content type,
 * version, an Authorization value when the account manager has a current user, and whatever
 * addUserAgent adds. Volley calls parseNetworkResponse on a worker thread and then deliverResponse
 * with the parsed object.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public final class XmlRequest<T> extends Request<T> {
    private static final Serializer serializer = new Persister();;
    /**
     * This is formatted once to "application/xml; charset=utf-8" and returned by
     * getBodyContentType.
     */
    private static final String contentType = String.format("application/xml; charset=%s", "utf-8");
    private final Response.Listener<T> listener;
    private final Class<T> responseType;
    private final Map<String, String> headers;
    private String body;

    public XmlRequest(Context context, String url, String body, Class<T> responseType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.PUT, url, errorListener);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/xml");
        headers.put("Accept-Version", "v1");
        // The Authorization header is added only if a current user exists at construction, so a
        // later login does not change this request's headers.
        if (SynapseAccountManager.getInstance().hasCurrentUser(context))
        {
            headers.put("Authorization", "Emily uuid=\"" + SynapseAccountManager.getInstance().getUserId(context) + "\" token=\"" + SynapseAccountManager.getInstance().getToken(context) + "\"");
        }

        // The returned map replaces the local one, so getHeaders serves whatever addUserAgent
        // returns.
        headers = RequestHeaders.addUserAgent(new WeakReference<Context>(context), headers);

        this.headers = headers;
        this.responseType = responseType;
        this.listener = listener;
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body sends no request body; otherwise the string is encoded as UTF-8 bytes.
            return body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response Content-Type. Volley's parseCharset falls back
            // to ISO-8859-1 when the header names none.
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Logger2.logInfoWithTag("Setting response", xml);
            // The third argument, false, makes the read non-strict, so XML elements with no
            // matching field in responseType are skipped instead of causing a failure.
            return Response.success(serializer.read(responseType, xml, false), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            // Any other failure, including a mapping error from the serializer, reaches the error
            // listener as a VolleyError that carries only the exception message.
            return Response.error(new VolleyError(e.getMessage()));
        }
    }
}
