/*
 * Builds the XML body in the constructor, naming the current user and the account to merge, and
 * posts it to the version 5 merge endpoint on Execute. The reply is parsed into an
 * AccountMergeResponse. Its status decides success, and its User/ID gives the account that
 * remains. All four values are escaped, and null becomes an empty element.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Request for merging another account, given by its ID and token, with the current one.
 */
public class AccountMergeRequest extends CopRequest
{
    private String m_url;
    private AccountMergeResponse m_response;

    public AccountMergeRequest(String id, String token, String mergeId, String mergeToken)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<COP>\n");

        // User
        builder.append("  <User>\n");
        builder.append("    <ID>").append(Sanitize(id)).append("</ID>\n");
        builder.append("    <Token>").append(Sanitize(token)).append("</Token>\n");
        builder.append("  </User>\n");

        // Account to merge
        builder.append("  <merge>\n");
        builder.append("    <account>\n");
        builder.append("      <ID>").append(Sanitize(mergeId)).append("</ID>\n");
        builder.append("      <Token>").append(Sanitize(mergeToken)).append("</Token>\n");
        builder.append("    </account>\n");
        builder.append("  </merge>\n");
        builder.append("  <ServiceCode>")
               .append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()))
               .append("</ServiceCode>\n");
        builder.append("</COP>\n");
        m_request = builder.toString();
        m_response = new AccountMergeResponse();
        // Relative path only. GetUrl adds the base address at send time, so a later change of
        // server address still applies.
        m_url = "/5/accountmerge/put";
    }

    /**
     * @return True if the server accepted the merge; false, otherwise.
     */
    public boolean Execute()
    {
        boolean success = false;
        try
        {
            // Any failure, network or parse, is logged and reported as false; if the send itself
            // fails, the response is never parsed.
            String resp = ExecuteRequest();

            m_response.Parse(resp);
            success = m_response.IsSucces();
        }
        catch (Exception e)
        {
            Logger.e("AccountMergeRequest", "Execute failed", e);
        }

        return success;
    }

    /**
     * Read it after Execute; before that the response is empty and not successful.
     */
    public AccountMergeResponse GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat(m_url);
    }
}
