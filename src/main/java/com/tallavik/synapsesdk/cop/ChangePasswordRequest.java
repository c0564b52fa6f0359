/*
 * Builds the change-password XML once, in the constructor, and posts it to the version 1 user
 * endpoint on Execute. The outcome is the reply's first ErrorCode, kept in a plain CopResponse for
 * callers to inspect. Calling Execute again resends the same body.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Changes the password of the user given by ID and token. The new password is sent twice, as
 * Password1 and its confirmation Password2, like the version 1 registration.
 */
public class ChangePasswordRequest extends CopRequest
{
    private CopResponse m_response;

    public ChangePasswordRequest(String id, String token, String currentPassword, String newPassword, String confirmPassword)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<COP>\n");
        builder.append("  <User>\n");
        builder.append("    <ID>").append(Sanitize(id)).append("</ID>\n");
        builder.append("    <Token>").append(Sanitize(token)).append("</Token>\n");
        builder.append("    <Password>").append(Sanitize(currentPassword)).append("</Password>\n");
        builder.append("    <Password1>").append(Sanitize(newPassword)).append("</Password1>\n");
        // No local comparison of the two new passwords is made; both are sent as given.
        builder.append("    <Password2>").append(Sanitize(confirmPassword)).append("</Password2>\n");
        builder.append("  </User>\n");
        builder.append("  <ServiceCode>").append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        builder.append("</COP>\n");

        m_request = builder.toString();
        m_response = new CopResponse();
    }

    public boolean Execute()
    {
        boolean success = false;
        try
        {
            // Network or parse failures are logged and return false; for a reply whose ErrorCode
            // is not 1, GetResponse carries the server's message.
            String result = ExecuteRequest();
            m_response.Parse(result);
            success = m_response.IsSucces();
        }
        catch (Exception e)
        {
            Logger.e("ChangePasswordRequest", "Execute failed", e);
        }
        return success;
    }

    public CopResponse GetResponse()
    {
        return m_response;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat("/1/user/post");
    }
}
