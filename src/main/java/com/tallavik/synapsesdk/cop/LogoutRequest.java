/*
 * Builds a logout request from the user's ID and token and the zero-padded service code, and aims
 * it at the login delete endpoint. Execute parses the reply into a plain CopResponse and returns
 * its success flag.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class LogoutRequest extends CopRequest
{
    CopResponse m_response;

    public LogoutRequest(IRazerUser razerUser)
    {
        SynapseSDK sdk = SynapseSDK.GetInstance();

        StringBuilder xmlRequest = new StringBuilder();
        xmlRequest.append("<COP>\n");
        xmlRequest.append("  <User>\n");
        xmlRequest.append("    <ID>").append(razerUser.GetId()).append("</ID>\n");
        xmlRequest.append("    <Token>").append(razerUser.GetToken()).append("</Token>\n");
        xmlRequest.append("  </User>\n");
        xmlRequest.append("  <ServiceCode>").append(String.format("%04d", sdk.GetServiceCode())).append("</ServiceCode>\n");
        xmlRequest.append("</COP>\n");

        m_request = xmlRequest.toString();
        // Logout reads no extra fields, so the base response type is enough for Execute to read
        // the success flag.
        m_response = new CopResponse();
    }

    @Override
    protected String GetUrl() {
        return URL + "/5/login/delete";
    }

    public boolean Execute() {
        try {
            String strResponse = ExecuteRequest();
            m_response.Parse(strResponse);
            return m_response.IsSucces();
        }
        catch (Exception ex) {
            // Errors from sending or parsing are logged and turned into false, so a network error
            // and a failure reported by the server look the same to the caller.
            Logger.e("LogoutRequest", "Execute failed", ex);
            return false;
        }
    }

    public CopResponse GetResponse()
    {
        return m_response;
    }
}
