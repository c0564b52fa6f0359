/*
 * Revokes an OAuth refresh token by sending it as a query parameter in a GET to a fixed revoke
 * URL, and reports the outcome through RevokeTokenResponse.
 */
package com.tallavik.synapsesdk.cop;

import android.net.Uri;

import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.Logger;
import com.squareup.okhttp.Request;

public class RevokeTokenRequest {
    private static final String TAG = RevokeTokenRequest.class.getSimpleName();
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String URL = "https://oauth2.auth.example".concat("/revoke");

    RevokeTokenResponse m_response;
    Request request;

    public RevokeTokenRequest(Token token) {
        request = null;
        m_response = new RevokeTokenResponse();
        Uri uri = Uri.parse(URL);

        // Uri.Builder encodes the token value before it is appended as the refresh_token query
        // parameter.
        String requestUrl = uri.buildUpon()
                .appendQueryParameter(REFRESH_TOKEN, token.refreshToken)
                .build().toString();

        request = new Request.Builder()
                .url(requestUrl)
                .get()
                .build();
    }

    /**
     * An empty reply counts as success; a non-empty reply is kept as the error text. An exception
     * is logged, and the result is then the existing success flag, which is false on first use.
     */
    public boolean Execute() {
        try {
            String result = HttpUtility.getInstance().getStringResponse(request);
            m_response.Parse(result);
            if (!m_response.IsSuccess()) {
                m_response.SetError(result);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Execute failed", e);
        }
        return m_response.IsSuccess();
    }
}
