/*
 * Builds the license query once, in the constructor: the user's ID and token plus an AppList with
 * a single App entry. It posts the query to the version 1 license endpoint when Execute runs. The
 * reply is parsed by GetLicenseCodeResponse, and its success flag is the result.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Asks the license get endpoint for the license codes of one app ID.
 */
public class GetLicenseCodeRequest extends CopRequest
{
    /**
     * Created together with the request; holds the last parsed reply.
     */
    GetLicenseCodeResponse m_response;

    public GetLicenseCodeRequest(IRazerUser user, String appId)
    {
        SynapseSDK sdk = SynapseSDK.GetInstance();

        StringBuilder xmlRequest = new StringBuilder();
        xmlRequest.append("<COP>\n");
        xmlRequest.append("  <User>\n");
        xmlRequest.append("    <ID>").append(user.GetId()).append("</ID>\n");
        xmlRequest.append("    <Token>").append(user.GetToken()).append("</Token>\n");
        xmlRequest.append("  </User>\n");

        xmlRequest.append("  <AppList>\n");
        xmlRequest.append("  \t<App>\n");
        // Each request carries exactly one App entry, so querying several app IDs takes several
        // requests.
        xmlRequest.append("    \t<AppID>").append(Sanitize(appId)).append("</AppID>\n");
        xmlRequest.append("  \t</App>\n");
        xmlRequest.append("  </AppList>\n");

        xmlRequest.append("  <ServiceCode>").append(String.format("%04d", sdk.GetServiceCode())).append("</ServiceCode>\n");
        xmlRequest.append("</COP>\n");

        m_request = xmlRequest.toString();
        m_response = new GetLicenseCodeResponse();
    }

    @Override
    protected String GetUrl() {
        return URL + "/1/license/get";
    }

    /**
     * Returns false on a network or parse failure, and when the first ErrorCode is not 1.
     */
    public boolean Execute() {
        try {
            String strResponse = ExecuteRequest();
            m_response.Parse(strResponse);
            return m_response.IsSucces();
        }
        catch (Exception ex) {
            Logger.e("GetLicenseCodeRequest", "Execute failed", ex);
            return false;
        }
    }

    public GetLicenseCodeResponse GetResponse()
    {
        return m_response;
    }
}
