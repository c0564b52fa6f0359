/*
 * Builds a license request for a single app, sent under the user's ID and token. Execute parses
 * the reply into a PostLicenseCodeResponse that holds the results for each app. The constructor
 * fixes the whole XML body, so a new request must be built to change any field. GetResponse
 * returns an empty app list until Execute has parsed a reply.
 */
package com.tallavik.synapsesdk.cop;

import android.text.TextUtils;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class PostLicenseCodeRequest extends CopRequest
{
    PostLicenseCodeResponse m_response;

    public PostLicenseCodeRequest(IRazerUser razerUser, String appId, String language, String serialNum, String prodCode, String edition, String layout, boolean validation)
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

        // AppID and SerialNumber are always written. Language, ProdCode, Edition and Layout below
        // are left out entirely when null or empty, as TextUtils.isEmpty treats both cases alike.
        xmlRequest.append("    \t<AppID>").append(Sanitize(appId)).append("</AppID>\n");

        if (!TextUtils.isEmpty(language))
            xmlRequest.append("    \t<Language>").append(Sanitize(language)).append("</Language>\n");

        xmlRequest.append("    \t<SerialNumber>").append(Sanitize(serialNum)).append("</SerialNumber>\n");

        if (!TextUtils.isEmpty(prodCode))
            xmlRequest.append("    \t<ProdCode>").append(Sanitize(prodCode)).append("</ProdCode>\n");

        if (!TextUtils.isEmpty(edition))
            xmlRequest.append("    \t<Edition>").append(Sanitize(edition)).append("</Edition>\n");

        if (!TextUtils.isEmpty(layout))
            xmlRequest.append("    \t<Layout>").append(Sanitize(layout)).append("</Layout>\n");

        // The flag is sent as a digit: true gives 1 and false gives 0.
        xmlRequest.append("    \t<Validation>").append(validation == true ? 1 : 0).append("</Validation>\n");

        xmlRequest.append("  \t</App>\n");
        xmlRequest.append("  </AppList>\n");

        // Zero-padded to four digits, so service code 42 is sent as 0042.
        xmlRequest.append("  <ServiceCode>").append(String.format("%04d", sdk.GetServiceCode())).append("</ServiceCode>\n");
        xmlRequest.append("</COP>\n");

        m_request = xmlRequest.toString();
        m_response = new PostLicenseCodeResponse();
    }

    @Override
    protected String GetUrl() {
        return URL + "/1/license/post";
    }

    public boolean Execute() {
        try {
            String strResponse = ExecuteRequest();
            m_response.Parse(strResponse);
            return m_response.IsSucces();
        }
        catch (Exception ex) {
            // The error is logged and turned into false. GetResponse may then hold an empty list,
            // or a partial one if parsing stopped midway.
            Logger.e("GetUserDataRequest", "Execute failed", ex);
            return false;
        }
    }

    public PostLicenseCodeResponse GetResponse()
    {
        return m_response;
    }
}
