/*
 * Obtains an OAuth token from a user uuid and token using the password grant. The constructor
 * builds the form POST with the client id and scope from the SynapseSDK singleton and copies the
 * caller's headers. Execute sends it through HttpUtility and parses the JSON reply into a
 * TokenResponse. When the body is empty, the response records it as the error instead of holding a
 * token.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.InvalidRefreshTokenException;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.apache.http.Header;
import org.json.JSONException;

public class TokenRequest {
    private static final String TAG = TokenRequest.class.getSimpleName();
    private static final String URL = "https://oauth2.vendor-api.example"+"/token";
    private static final String GRANT_TYPE = "grant_type";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String CLIENT_ID = "client_id";

    Request request = null;
    TokenResponse m_response;

    public TokenRequest(String uuid,String token,Header[] headers) {
        // refresh_token is sent with the literal "1" next to grant_type "password", and uuid and
        // token travel as form fields.
        RequestBody requestBody = new FormEncodingBuilder().add(GRANT_TYPE, "password").add(REFRESH_TOKEN, "1").add(CLIENT_ID, SynapseSDK.GetInstance().GetOAuthClientId()).add("uuid", uuid).add("token", token).add("scope", SynapseSDK.GetInstance().GetScope()).build();
        Request.Builder requestBuilder = new Request.Builder().url(URL).post(requestBody);
        // headers must be non-null. Every header is added, and because addHeader appends, repeated
        // names are all kept.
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
                // Non-JSON bodies become InvalidRefreshTokenException; no token is stored and
                // SetError is skipped.
                throw new InvalidRefreshTokenException();
            }

            // IsSuccess is false here only when the body was null or empty, so the stored error is
            // that empty body.
            if(!m_response.IsSuccess())
                m_response.SetError(response);
        } catch (Exception ex) {
            Logger.e(TAG, "Execute failed", ex);
        }

        // Exceptions are logged; the returned flag is whatever the response holds afterwards.
        return m_response.IsSuccess();
    }

    public TokenResponse GetResponse() {
        return m_response;
    }
}
