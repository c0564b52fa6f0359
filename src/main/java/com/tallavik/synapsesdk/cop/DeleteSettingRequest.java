package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Deletes one named setting under a path for the SDK's project; same body as GetSettingRequest.
 */
public class DeleteSettingRequest extends CopRequest
{
    private CopResponse m_response;

    public DeleteSettingRequest(IRazerUser user, String path, String name)
    {
        SynapseSDK sdk = SynapseSDK.GetInstance();

        StringBuilder xmlRequest = new StringBuilder();
        xmlRequest.append("<COP>\n");
        xmlRequest.append("  <User>\n");
        xmlRequest.append("    <ID>").append(user.GetId()).append("</ID>\n");
        xmlRequest.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        xmlRequest.append("  </User>\n");

        xmlRequest.append("  <Setting>\n");
        xmlRequest.append("    <Name>").append(Sanitize(name)).append("</Name>\n");
        xmlRequest.append("    <Path>").append(Sanitize(path)).append("</Path>\n");
        xmlRequest.append("    <Data></Data>\n");
        xmlRequest.append("  </Setting>\n");

        xmlRequest.append("  <Product>\n");
        xmlRequest.append("    <Name>").append(Sanitize(sdk.GetProjectName())).append("</Name>\n");
        xmlRequest.append("    <Version></Version>\n");
        xmlRequest.append("  </Product>\n");
        xmlRequest.append("  <ServiceCode>").append(String.format("%04d", sdk.GetServiceCode())).append("</ServiceCode>\n");
        xmlRequest.append("</COP>\n");

        m_request = xmlRequest.toString();
        m_response = new CopResponse();
    }

    @Override
    protected String GetUrl() {
        return URL + "/1/setting/delete";
    }

    public boolean Execute() {
        try {
            String strResponse = ExecuteRequest();
            m_response.Parse(strResponse);
            return m_response.IsSucces();
        }
        catch (Exception ex) {
            Logger.e("DeleteSettingRequest", "Execute failed", ex);
            return false;
        }
    }

    public CopResponse GetResponse()
    {
        return m_response;
    }
}
