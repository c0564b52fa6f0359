/*
 * Builds a request that submits one license code for one app, sent under the user's ID and token.
 * Execute parses the reply into a PutLicenseCodeResponse that lists the results for each app, then
 * returns the reply's success flag.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class PutLicenseCodeRequest extends CopRequest
{
    PutLicenseCodeResponse m_response;

    public PutLicenseCodeRequest(IRazerUser razerUser, String appId, String licensecode)
    {
        SynapseSDK sdk = SynapseSDK.GetInstance();

        StringBuilder xmlRequest = new StringBuilder();
        xmlRequest.append("<COP>\n");
        xmlRequest.append("  <User>\n");
        xmlRequest.append("    <ID>").append(razerUser.GetId()).append("</ID>\n");
        xmlRequest.append("    <Token>").append(razerUser.GetToken()).append("</Token>\n");
        xmlRequest.append("  </User>\n");

        xmlRequest.append("  <AppList>\n");
        xmlRequest.append("  \t<App>\n");

        // The app ID and license code both pass through the inherited Sanitize before going into
        // the XML, and both elements are always written.
        xmlRequest.append("    \t<AppID>").append(Sanitize(appId)).append("</AppID>\n");
        xmlRequest.append("    \t<LicenseCode>").append(Sanitize(licensecode)).append("</LicenseCode>\n");

        xmlRequest.append("  \t</App>\n");
        xmlRequest.append("  </AppList>\n");

        // Zero-padded to four digits; for example, service code 3 is sent as 0003.
        xmlRequest.append("  <ServiceCode>").append(String.format("%04d", sdk.GetServiceCode())).append("</ServiceCode>\n");
        xmlRequest.append("</COP>\n");

        m_request = xmlRequest.toString();
        m_response = new PutLicenseCodeResponse();
    }

    @Override
    protected String GetUrl() {
        return URL + "/1/license/put";
    }

    public boolean Execute() {
        try {
            String strResponse = ExecuteRequest();
            m_response.Parse(strResponse);
            return m_response.IsSucces();
        }
        catch (Exception ex) {
            // Any exception is logged and reported as false. The response list is then still empty
            // if the request itself failed, or partly filled if the parse stopped midway.
            Logger.e("GetUserDataRequest", "Execute failed", ex);
            return false;
        }
    }

    public PutLicenseCodeResponse GetResponse()
    {
        return m_response;
    }
}
