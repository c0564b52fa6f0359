/*
 * Builds a COP XML request that asks the server about an account-merge job, identified by the
 * user's ID, access token and job ID, and parses the reply into an AccountMergeResponse. The XML
 * is assembled once in the constructor and stored in the inherited m_request. Execute sends it
 * through ExecuteRequest to the base URL plus the path kept in m_url, and GetResponse exposes the
 * parsed result.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Request for validating a merged account.
 *
 */
public class VerifyMergeRequest extends CopRequest
{
    private String m_url;
    private AccountMergeResponse m_response;

    public VerifyMergeRequest(String id, String token, String jobId)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<COP>\n");

        // User
        builder.append("  <User>\n");
        // ID
        builder.append("    <ID>").append(Sanitize(id)).append("</ID>\n");
        // Access Token
        builder.append("    <Token>").append(Sanitize(token)).append("</Token>\n");
        builder.append("  </User>\n");

        // Merge Account
        builder.append("  <merge>\n");
        builder.append("  <account>\n");
        // Job ID
        builder.append("    <job-id>").append(Sanitize(jobId)).append("</job-id>\n");
        builder.append("  </account>\n");
        builder.append("  </merge>\n");
        // %04d zero-pads the service code to at least four digits, e.g. 7 becomes 0007.
        builder.append("  <ServiceCode>")
               .append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()))
               .append("</ServiceCode>\n");
        builder.append("</COP>\n");
        m_request = builder.toString();
        m_response = new AccountMergeResponse();
        m_url = "/5/accountmerge/get";
    }

    /**
     * Executes the operation.
     *
     * @return True if the response is valid; false, otherwise.
     */
    public boolean Execute()
    {
        boolean success = false;
        // Exceptions from sending or parsing are logged and yield false; otherwise the result is
        // the response's success flag.
        try
        {
            String resp = ExecuteRequest();

            m_response.Parse(resp);
            success = m_response.IsSucces();
        }
        catch (Exception e)
        {
            Logger.e("TokenRequest", "Execute failed", e);
        }

        return success;
    }

    /**
     * Gets the response to this request.
     *
     * @return The response.
     */
    public AccountMergeResponse GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        // URL comes from CopRequest; the path set in the constructor is appended to it.
        return URL.concat(m_url);
    }
}
