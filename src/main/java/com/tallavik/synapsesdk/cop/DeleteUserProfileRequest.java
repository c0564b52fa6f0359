/*
 * Builds in the constructor an XML body holding the user's ID and token and one self-closing
 * element named by the key, then posts it to the version 1 user delete endpoint on Execute.
 * Success is the reply's ErrorCode 1. Failures are logged and reported as false, and the parsed
 * reply stays available through GetResponse.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Deletes one profile item, named by its key, through the version 1 endpoint. The item is sent as
 * an empty element of that name, the form PutUserProfileRequest uses for items.
 */
public class DeleteUserProfileRequest extends CopRequest
{
    private CopResponse m_response;

    public DeleteUserProfileRequest(IRazerUser user, String key)
    {
        SynapseSDK sdk = SynapseSDK.GetInstance();

        StringBuilder xmlRequest = new StringBuilder();
        xmlRequest.append("<COP>\n");
        xmlRequest.append("  <User>\n");
        xmlRequest.append("    <ID>").append(user.GetId()).append("</ID>\n");
        xmlRequest.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        // For key "nickname" this line reads <nickname />; the key must be a valid element name.
        xmlRequest.append("    <").append(key).append(" />\n");
        xmlRequest.append("  </User>\n");
        // Zero-padded to four digits, e.g. 7 becomes 0007.
        xmlRequest.append("  <ServiceCode>").append(String.format("%04d", sdk.GetServiceCode())).append("</ServiceCode>\n");
        xmlRequest.append("</COP>\n");

        m_request = xmlRequest.toString();
        m_response = new CopResponse();
    }

    @Override
    protected String GetUrl() {
        return URL + "/1/user/delete";
    }

    public boolean Execute() {
        try {
            String strResponse = ExecuteRequest();
            m_response.Parse(strResponse);
            return m_response.IsSucces();
        }
        catch (Exception ex) {
            Logger.e("DeleteUserProfileRequest", "Execute failed", ex);
            return false;
        }
    }

    public CopResponse GetResponse()
    {
        return m_response;
    }
}
