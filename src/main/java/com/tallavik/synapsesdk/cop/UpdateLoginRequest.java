/*
 * Builds and sends a COP XML request that adds or removes an email or phone login on a user's
 * account, optionally carrying an old and a new password. Both constructors funnel into set, which
 * maps the enums to their wire words, writes the XML into the inherited m_request and creates a
 * fresh CopResponse. Execute then sends the XML to the address from GetUrl and parses the reply
 * into that response.
 */
package com.tallavik.synapsesdk.cop;

import android.text.TextUtils;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.SynapseSDK;

public class UpdateLoginRequest extends CopRequest
{
    public enum UpdateType
    {

        /**
         * Adds a login item.
         */
        Add,

        /**
         * Removes a login item.
         */
        Remove
    }

    /**
     * Replaced on each call to set and filled in by Execute.
     */
    private CopResponse m_response;

    /**
     * Constructs a request to add or remove a login.
     *
     * @param user  User whose logins are updated.
     * @param login Login to be added or removed.
     * @param type  Type of login.
     * @param mode  Mode of update.
     */
    public UpdateLoginRequest(IRazerUser user, String login, LoginType type, UpdateType mode)
    {
        set(user, login, "", "", type, mode);
    }

    public UpdateLoginRequest(IRazerUser user, String login, String oldPassword, String newPassword, LoginType type, UpdateType mode)
    {
        set(user, login, oldPassword, newPassword, type, mode);
    }

    private void set(IRazerUser user, String login, String oldPassword, String newPassword, LoginType type, UpdateType mode)
    {
        String loginType = "";
        // Only Email and Phone are accepted; any other LoginType throws, and a null type ends in a
        // NullPointerException from name().
        if (type == LoginType.Email)
        {
            loginType = "email";
        }
        else if (type == LoginType.Phone)
        {
            loginType = "phone";
        }
        else
        {
            throw new IllegalArgumentException("Invalid login ID type: " + type.name());
        }

        String method = "";
        // Likewise only Add and Remove map to a method word, and a null mode fails the same way.
        if (mode == UpdateType.Add)
        {
            method = "add";
        }
        else if (mode == UpdateType.Remove)
        {
            method = "remove";
        }
        else
        {
            throw new IllegalArgumentException("Invalid update type: " + mode.name());
        }

        StringBuilder builder = new StringBuilder();
        builder.append("<COP>\n");

        // User
        builder.append("  <User>\n");
        // ID
        builder.append("    ").append(BuildTag("ID", user.GetId()));
        // Access Token
        builder.append("    ").append(BuildTag("Token", user.GetToken()));
        // Password tags are written only when oldPassword is non-empty, so the four-argument
        // constructor, which passes empty strings, never sends them.
        if (!TextUtils.isEmpty(oldPassword))
        {
            builder.append("    ").append(BuildTag("password", oldPassword));
            builder.append("    ").append(BuildTag("new-password", newPassword));
        }

        // Login
        builder.append("    <login>\n");
        // The login value is tagged with the login-type word, so an Email add yields tags named
        // email and method holding the login and add.
        builder.append("      ").append(BuildTag(loginType, login));
        builder.append("      ").append(BuildTag("method", method));
        builder.append("    </login>\n");

        builder.append("  </User>\n");

        // %04d pads the service code to at least four digits, e.g. 42 becomes 0042; larger values
        // are not truncated.
        builder.append("  <ServiceCode>")
               .append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()))
               .append("</ServiceCode>\n");
        builder.append("</COP>\n");
        m_request = builder.toString();
        m_response = new CopResponse();
    }

    public boolean Execute()
    {
        boolean success = false;
        // Any exception from sending or parsing is logged and Execute returns false; otherwise the
        // result is the response's success flag.
        try
        {
            String resp = ExecuteRequest();

            m_response.Parse(resp);
            success = m_response.IsSucces();
        }
        catch (Exception e)
        {
            Logger.e("UpdateLoginRequest", "Execute failed", e);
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
        // Appended to the URL base defined in CopRequest.
        return URL.concat("/5/user/post");
    }
}
