/*
 * Sends the user's ID and token with the zero-padded service code to the user-data endpoint, and
 * parses the reply into a GetUserDataResponse created up front. Execute logs any failure and
 * returns false, otherwise the response's success flag. GetResponse returns the same object that
 * Execute filled.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class GetUserDataRequest extends CopRequest {
    public GetUserDataRequest(IRazerUser user) {
        StringBuilder request = new StringBuilder();
        request.append("<COP>\n");
        request.append("  <User>\n");
        request.append("    <ID>").append(user.GetId()).append("</ID>\n");
        request.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        request.append("  </User>\n");
        request.append("  <ServiceCode>").append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        request.append("</COP>\n");
        m_request = request.toString();

        m_response = new GetUserDataResponse();
    }

    public boolean Execute() {
        boolean result = false;
        try {
            String text = ExecuteRequest();
            m_response.Parse(text);
            result = m_response.IsSucces();
        } catch (Exception e) {
            Logger.e("GetUserDataRequest", "Execute failed", e);
        }
        return result;
    }

    public GetUserDataResponse GetResponse() {
        return m_response;
    }

    @Override
    protected String GetUrl() {
        // The path is appended to the inherited base URL, so the full address is that base
        // followed by /5/user/get.
        return URL.concat("/5/user/get");
    }

    GetUserDataResponse m_response;
}
