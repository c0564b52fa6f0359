/*
 * Builds a request that stores one named setting under a path for the user, and sends the SDK's
 * project name as the product. Execute parses the reply into a plain CopResponse and returns
 * whether it reports success.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class PutSettingRequest extends CopRequest
{
    private CopResponse m_response;

    public PutSettingRequest(IRazerUser razerUser, String path, String name, String base64Data)
    {
        SynapseSDK sdk = SynapseSDK.GetInstance();

        StringBuilder xmlRequest = new StringBuilder();
        xmlRequest.append("<COP>\n");
        xmlRequest.append("  <User>\n");
        xmlRequest.append("    <ID>").append(razerUser.GetId()).append("</ID>\n");
        xmlRequest.append("    <Token>").append(razerUser.GetToken()).append("</Token>\n");
        xmlRequest.append("  </User>\n");

        xmlRequest.append("  <Setting>\n");
        xmlRequest.append("    <Name>").append(Sanitize(name)).append("</Name>\n");
        xmlRequest.append("    <Path>").append(Sanitize(path)).append("</Path>\n");
        // The data string is appended exactly as passed, so it must contain only characters that
        // are valid inside XML text. The Encoding value of 1 below is fixed for every request.
        xmlRequest.append("    <Data>").append(base64Data).append("</Data>\n");
        xmlRequest.append("    <Encoding>1</Encoding>\n");
        xmlRequest.append("  </Setting>\n");

        xmlRequest.append("  <Product>\n");
        xmlRequest.append("    <Name>").append(Sanitize(sdk.GetProjectName())).append("</Name>\n");
        // Version is always sent as an empty element.
        xmlRequest.append("    <Version></Version>\n");
        xmlRequest.append("  </Product>\n");
        // Padded to four digits: 15 becomes 0015.
        xmlRequest.append("  <ServiceCode>").append(String.format("%04d", sdk.GetServiceCode())).append("</ServiceCode>\n");
        xmlRequest.append("</COP>\n");

        m_request = xmlRequest.toString();
        m_response = new CopResponse();
    }

    @Override
    protected String GetUrl() {
        return URL + "/1/setting/put";
    }

    public boolean Execute() {
        try {
            String strResponse = ExecuteRequest();
            m_response.Parse(strResponse);
            return m_response.IsSucces();
        }
        catch (Exception ex) {
            // Any exception is logged and returned as false, leaving the response unparsed or only
            // partly parsed.
            Logger.e("PutSettingRequest", "Execute failed", ex);
            return false;
        }
    }

    public CopResponse GetResponse()
    {
        return m_response;
    }
}
