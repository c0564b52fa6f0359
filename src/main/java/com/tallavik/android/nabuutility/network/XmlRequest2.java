/*
 * Performs a GET whose XML reply Simple XML deserializes into the caller's class T, which is then
 * delivered to the listener. The constructor builds the whole header map once. It adds an
 * Authorization header only when SynapseAccountManager reports a current user, then adds the user
 * agent through RequestHeaders. Account changes after construction therefore do not affect a built
 * request. Volley later calls getHeaders and getBody to send it, parseNetworkResponse to turn the
 * bytes into T, and deliverResponse to hand T on.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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

public final class XmlRequest2<T> extends Request<T> {
    /**
     * One static Persister is shared by all instances and used in parseNetworkResponse.
     */
    private static final Serializer serializer = new Persister();
    private final Listener<T> listener;
    private final Map<String, String> headers;
    private String body;
    private final Class<T> responseType;
    /**
     * Formats to "application/xml; charset=utf-8".
     */
    private static final String bodyContentType = String.format("application/xml; charset=%s", new Object[]{"utf-8"});

    public XmlRequest2(Context context, String url, Class<T> responseClass, Listener<T> listener, ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        Map<String, String> props = new HashMap<>();
        props.put("Content-Type", "application/xml");
        props.put("Accept-Version", "v1");

        // With no current user the request is sent with no Authorization header. The user id and
        // token are read here, once, at construction.
        if (SynapseAccountManager.getInstance().hasCurrentUser(context))
            props.put("Authorization", "Emily uuid=\"" + SynapseAccountManager.getInstance().getUserId(context) + "\" token=\"" + SynapseAccountManager.getInstance().getToken(context) + "\"");

        // The context is wrapped in a new WeakReference just for this call.
        props = RequestHeaders.addUserAgent(new WeakReference<>(context), props);

        this.headers = props;
        this.responseType = responseClass;
        this.listener = listener;
        this.body = null;
    }

    @Override
    public byte[] getBody() {
        byte[] bytes = null;
        try {
            // A null body yields null, which Volley treats as no request body.
            if (this.body != null) {
                bytes = this.body.getBytes("utf-8");
            }
        } catch (UnsupportedEncodingException uee) {
            // wtf only logs the failure, so the method still returns null.
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", new Object[]{this.body, "utf-8"});
        }
        return bytes;
    }

    @Override
    public String getBodyContentType() {
        return bodyContentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // headers is set in the constructor, so the base fallback is used only if addUserAgent
        // returned null.
        return this.headers != null ? this.headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley requires this override; the parsed T goes straight to the listener.
        this.listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String xmlString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Logger2.logInfoWithTag("Setting response", xmlString);
            // With strict set to false, the XML may carry elements and attributes that
            // responseType does not declare without failing the read.
            return Response.success(serializer.read(this.responseType, xmlString, false), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e){
            // Any other failure, such as XML that does not fit responseType, becomes a plain
            // VolleyError holding only the message text, so the original exception is not
            // attached.
            return Response.error(new VolleyError(e.getMessage()));
        }
    }
}
