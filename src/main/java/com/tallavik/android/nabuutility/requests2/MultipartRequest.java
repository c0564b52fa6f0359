/*
 * Uploads a file with a POST whose multipart form body is built once in the constructor. The form
 * holds one text part per parameter, followed by a part named "file" with the file contents. The
 * body bytes and content type both come from that built OkHttp RequestBody. The XML reply is read
 * into the caller's class with a shared Simple XML Persister and delivered to the listener.
 */
package com.tallavik.android.nabuutility.requests2;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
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
import com.tallavik.android.nabuutility.network.RequestHeaders;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Custom multipart request.
 */
public final class MultipartRequest<T> extends Request<T>
{   
    private static final Serializer serializer;
    private final Class<T> responseType;
    private final Listener<T> listener;
    private final File file;
    private final Map<String, String> params;

    MultipartBuilder builder = new MultipartBuilder();
    RequestBody body = null;

    public MultipartRequest(final Context context, final String url, final File file, final Map<String, String> params,
            final Class<T> type, final Listener<T> listener, final ErrorListener errorListener) 
    {
        super(Method.POST, url, errorListener);
        // Weak ref to context.
        contextRef = new WeakReference<>(context);
        this.params = params;
        responseType = type;
        // The timeout grows by itself times the multiplier on each retry, so the attempts wait 60
        // s, 180 s, 540 s and 1620 s.
        setRetryPolicy(new DefaultRetryPolicy(60000, 3, 2));
        this.file = file;
        this.listener = listener;
        // Must run before the file part is added so the text fields come first; params must be
        // non-null, or iterating its entries throws.
        buildForm();
        // The part gets field name "file" and filename "file", with a null media type.
        builder.addFormDataPart("file", "file",
                RequestBody.create(null, this.file));
        // Built once, so every getBody call writes the same form; the file contents are read each
        // time the body is written.
        body = builder.build();
    }

    @Override
    protected final Map<String,String> getParams() 
	{
        Logger2.logError("get params");
        // Volley's default body encoding is what reads getParams, but getBody is overridden, so
        // these values reach the server only through the form parts.
        return params;
    }

    private void buildForm()
    {
        // FORM makes the body multipart/form-data, and that type with its boundary is what
        // getBodyContentType reports.
        builder.type(MultipartBuilder.FORM);

        // Add any text fields.
        for(Map.Entry<String, String> entry : params.entrySet())
        {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
            Logger2.logLongError(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final byte[] getBody()
    {
        final Buffer buffer = new Buffer();
        try 
        {
            // Writes the whole form, file included, into an in-memory okio Buffer, so memory use
            // grows with the file size.
            body.writeTo(buffer);
        }
        catch (final IOException e) 
        {
            // On failure no body is sent and the request fails.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new IllegalStateException(e);
        }
        // Drains the buffer and returns every byte written to it.
        return buffer.readByteArray();
    }

    @Override
    public final String getBodyContentType() 
	{
        return body.contentType().toString();
    }

    @Override
    public final Map<String,String> getHeaders()
	{
        Map<String, String> headers = new HashMap<>();
        // The multipart type with its boundary is placed in the map before the user agent is
        // added.
        headers.put("Content-Type", getBodyContentType());
        return RequestHeaders.addUserAgent(contextRef, headers);
    }

    /**
     * Weak reference to context.
     */
    protected WeakReference<Context> contextRef;

    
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
            // Decodes with the charset named in the Content-Type header, or Volley's default when
            // none is named.
            String xml = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Passing false turns off strict mode, so XML elements with no matching field in the
            // target class do not fail the read.
            ret = Response.<T>success(serializer.read(responseType, xml, false)
						, HttpHeaderParser.parseCacheHeaders(response));
        } 
		catch (final UnsupportedEncodingException e)
		{
            ret = Response.error(new ParseError(e));
        } 
		catch (final Exception e)
		{
            // Any other failure, including XML mapping errors, becomes a VolleyError that carries
            // only the exception's message.
            ret = Response.error(new VolleyError(e.getMessage()));
        }

        return ret;
    }
	
	static
    {
        // One Persister is shared by all instances, whatever their response type.
        serializer = new Persister();
    }
}
