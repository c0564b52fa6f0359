/*
 * Validates an access token by sending a request to the token-info endpoint with the token as a
 * query parameter and the caller's headers. The returned text is parsed into a TokenResponse, and
 * that response's success flag becomes the result of Execute.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.Logger;
import com.squareup.okhttp.Request;

import org.apache.http.Header;

public class TokenValidationRequest
{
    /**
     * URL base for Token Validation.
     */
    private static final String URL = "https://oauth2.accounts.example".concat("/tokeninfo");

    /**
     * Logging tag.
     */
    private static final String TAG = TokenValidationRequest.class.getSimpleName();

    /**
     * Actual request.
     */
    Request request = null;

    /**
     * Response to this request.
     */
    TokenResponse m_response = new TokenResponse();

    /**
     * Constructs a request to validate a token.
     *
     */
    public TokenValidationRequest(String token, Header[] headers)
    {
        // OkHttp's builder defaults to GET, so this becomes a GET to URL?access_token= followed by
        // the token.
        Request.Builder builder = new Request.Builder().url(URL.concat("?access_token=").concat(token));
        // headers must be non-null; an empty array adds no headers.
        for (Header header : headers)
        {
            builder.addHeader(header.getName(), header.getValue());
        }

        request = builder.build();
    }

    public boolean Execute()
    {
        try
        {
            String stringResponse = HttpUtility.getInstance().getStringResponse(request);
            m_response.Parse(stringResponse);
            if (!m_response.IsSuccess()) {
                // When a reply parses but reports failure, the whole raw body is kept as the error
                // text.
                m_response.SetError(stringResponse);
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "Execute failed", e);
        }
        // If the call or parsing threw, the result reflects whatever state m_response was left in.
        return m_response.IsSuccess();
    }

    public TokenResponse GetResponse()
    {
        return m_response;
    }
}
