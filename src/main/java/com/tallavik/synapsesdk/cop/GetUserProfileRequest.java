/*
 * Builds an XML request from the user's ID and token plus the SDK service code, and keeps it in
 * the inherited m_request. GetUrl points it at the user get endpoint. Execute parses the returned
 * string into a UserProfileResponse and returns that response's success flag. Call Execute before
 * reading GetResponse.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class GetUserProfileRequest extends CopRequest
{
    private UserProfileResponse m_response;

    public GetUserProfileRequest(IRazerUser razerUser)
    {
        SynapseSDK sdk = SynapseSDK.GetInstance();

        StringBuilder xmlRequest = new StringBuilder();
        xmlRequest.append("<COP>\n");
        xmlRequest.append("  <User>\n");
        xmlRequest.append("    <ID>").append(razerUser.GetId()).append("</ID>\n");
        xmlRequest.append("    <Token>").append(razerUser.GetToken()).append("</Token>\n");
        xmlRequest.append("  </User>\n");
        // The service code is zero-padded to at least four digits: 7 becomes 0007, while 12345
        // stays 12345.
        xmlRequest.append("  <ServiceCode>").append(String.format("%04d", sdk.GetServiceCode())).append("</ServiceCode>\n");
        xmlRequest.append("</COP>\n");

        m_request = xmlRequest.toString();
        m_response = new UserProfileResponse();
    }

    @Override
    protected String GetUrl() {
        return URL + "/1/user/get";
    }

    public boolean Execute() {
        try {
            String strResponse = ExecuteRequest();
            m_response.Parse(strResponse);
            return m_response.IsSucces();
        }
        catch (Exception ex) {
            // A failure in either the call or the parse is logged and reported as false, so the
            // caller never sees the exception.
            Logger.e("GetUserProfileRequest", "Execute failed", ex);
            return false;
        }
    }

    public UserProfileResponse GetResponse()
    {
        return m_response;
    }
}
