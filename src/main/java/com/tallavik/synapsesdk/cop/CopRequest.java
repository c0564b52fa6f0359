/*
 * Abstract base that holds a request's XML body and sends it, by POST or GET, to the URL the
 * subclass supplies. Subclasses fill m_request, usually in their constructor, using Sanitize and
 * BuildTag to escape values, and then call ExecuteRequest. The base address and user agent are
 * static and shared by every request, so they must be set before the first send; GetUrl is
 * evaluated at each send.
 */
package com.tallavik.synapsesdk.cop;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.tallavik.synapsesdk.HttpUtility;

import java.io.IOException;

/**
 * Base of every COP request: a subclass builds its XML body into m_request and names its endpoint
 * in GetUrl; the request is sent through the SDK's HttpUtility, which turns HTTP failures into COP
 * failure XML.
 */
public abstract class CopRequest
{
    /** Base address of the COP server; set through SynapseSDK.SetServerAddress. */
    public static String URL;

    /** User agent sent with every COP request; set through SynapseSDK.SetUserAgent. */
    public static String USER_AGENT;

    /**
     * Bodies are declared as UTF-8 XML, and OkHttp encodes the string with that charset.
     */
    private static final MediaType XML = MediaType.parse("text/xml; charset=utf-8");

    /** The XML body of the request. */
    protected String m_request;

    /**
     * @return the full URL of this request's endpoint
     */
    protected abstract String GetUrl();

    /**
     * Posts m_request to GetUrl and returns the reply text.
     */
    protected String ExecuteRequest() throws IOException
    {
        // A null body is sent as an empty POST instead of being passed to RequestBody.create.
        Request.Builder builder = NewBuilder().post(RequestBody.create(XML, m_request == null ? "" : m_request));
        return HttpUtility.getInstance().getStringResponse(builder.build());
    }

    /**
     * Sends a GET to GetUrl (the parameters are in the URL) and returns the reply text.
     */
    protected String ExecuteGetRequest() throws IOException
    {
        return HttpUtility.getInstance().getStringResponse(NewBuilder().get().build());
    }

    private Request.Builder NewBuilder()
    {
        Request.Builder builder = new Request.Builder().url(GetUrl());
        // When no user agent is set, OkHttp's default header is sent.
        if (USER_AGENT != null)
        {
            builder.header("User-Agent", USER_AGENT);
        }
        return builder;
    }

    /**
     * Escapes a value for use as XML text or attribute; null becomes an empty string.
     */
    protected String Sanitize(String value)
    {
        if (value == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Covers all five predefined XML entities, so the result is valid both as text and
            // inside quoted attributes; e.g. a<b&c becomes a&lt;b&amp;c.
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @return one element line, e.g. "&lt;email&gt;a@b.c&lt;/email&gt;\n", with the value escaped
     */
    protected String BuildTag(String tag, String value)
    {
        // Only the value is escaped; the tag name goes in as given and must be a valid element
        // name.
        return "<" + tag + ">" + Sanitize(value) + "</" + tag + ">\n";
    }

    protected String BuildTag(String tag, int value)
    {
        // Numbers and booleans go through String.valueOf; e.g. 1.5f gives "1.5" and true gives
        // "true".
        return BuildTag(tag, String.valueOf(value));
    }

    protected String BuildTag(String tag, float value)
    {
        return BuildTag(tag, String.valueOf(value));
    }

    protected String BuildTag(String tag, boolean value)
    {
        return BuildTag(tag, String.valueOf(value));
    }
}
