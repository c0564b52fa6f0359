/*
 * Refreshes an OAuth token. The constructor builds a form-encoded POST holding the refresh token
 * plus the client id and scope from the SynapseSDK singleton, and adds the caller's headers.
 * Execute sends it through HttpUtility and parses the JSON body into a TokenResponse. The result
 * is that response's success flag, which is set only when a non-empty body parses.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.InvalidAccessTokenException;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.apache.http.Header;
import org.json.JSONException;

public class TokenRefreshRequest {
    private static final String TAG = TokenRefreshRequest.class.getSimpleName();
    private static final String URL = "https://oauth2.vendor-api.example"+"/token";
    private static final String GRANT_TYPE = "grant_type";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String CLIENT_ID = "client_id";
    private static final String SCOPE = "scope";

    Request request = null;
    TokenResponse m_response;

    /**
     * headers must not be null, since the for loop iterates it; an empty array adds no headers.
     */
    public TokenRefreshRequest(String refreshToken,Header[] headers) {
        // grant_type is sent with the value "refresh_token", the same string used as the field
        // name.
        RequestBody requestBody = new FormEncodingBuilder().add(GRANT_TYPE, REFRESH_TOKEN).add(REFRESH_TOKEN, refreshToken).add(CLIENT_ID, SynapseSDK.GetInstance().GetOAuthClientId()).add(SCOPE, SynapseSDK.GetInstance().GetScope()).build();

        Request.Builder requestBuilder = new Request.Builder().url(URL).post(requestBody);
        for(Header header : headers) {
           requestBuilder.addHeader(header.getName(), header.getValue());
        }
        request = requestBuilder.build();

        m_response = new TokenResponse();
    }

    public boolean Execute() {

        try {
            String response = HttpUtility.getInstance().getStringResponse(request);
            try {
                m_response.Parse(response);
            }
            catch (JSONException jex) {
                throw new InvalidAccessTokenException();
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Execute failed", ex);
        }

        // Read after the catch, so a logged failure or an empty body yields false unless an
        // earlier call on this instance succeeded.
        return m_response.IsSuccess();
    }

    public TokenResponse GetResponse() {
        return m_response;
    }
}
