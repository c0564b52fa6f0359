/*
 * Builds the XML body for a setting lookup, sends it through the inherited request call and parses
 * the reply into a GetSettingResponse. The constructor fixes the request text and creates the
 * response object, so Execute can be called afterwards and GetResponse never returns null.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class GetSettingRequest extends CopRequest {

    public GetSettingRequest(IRazerUser user, String settingPath, String settingName) {
        SynapseSDK synapseSdk = SynapseSDK.GetInstance();
        StringBuilder request = new StringBuilder();
        request.append("<COP>\n");
        request.append("  <User>\n");
        request.append("    <ID>").append(user.GetId()).append("</ID>\n");
        request.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        request.append("  </User>\n");
        request.append("  <Setting>\n");
        request.append("    <Name>").append(Sanitize(settingName)).append("</Name>\n");
        request.append("    <Path>").append(Sanitize(settingPath)).append("</Path>\n");
        // Data and Version are sent empty; the setting content comes back in the reply's Data
        // element.
        request.append("    <Data></Data>\n");
        request.append("  </Setting>\n");
        request.append("  <Product>\n");
        request.append("    <Name>").append(Sanitize(synapseSdk.GetProjectName())).append("</Name>\n");
        request.append("    <Version></Version>\n");
        request.append("  </Product>\n");
        // The service code is zero-padded to at least four digits: 7 becomes 0007, while 12345
        // stays 12345.
        request.append("  <ServiceCode>").append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        request.append("</COP>\n");
        m_request = request.toString();

        m_response = new GetSettingResponse();
    }

    public boolean Execute() {
        boolean result = false;
        try {
            String text = ExecuteRequest();
            // Any exception from sending or parsing is logged and makes Execute return false;
            // otherwise the result is whatever the response reports as success.
            m_response.Parse(text);
            result = m_response.IsSucces();
        } catch (Exception e) {
            Logger.e("GetSettingRequest", "Execute failed", e);
        }
        return result;
    }

    public GetSettingResponse GetResponse() {
        return m_response;
    }

    @Override
    protected String GetUrl() {
        return URL.concat("/1/setting/get");
    }

    private GetSettingResponse m_response;
}
