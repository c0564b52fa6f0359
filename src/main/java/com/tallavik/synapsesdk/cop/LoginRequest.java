package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * You can login via email address or by phone number
 * This class supports both
 */
public class LoginRequest extends CopRequest
{
    private LoginResponse m_response;
    private String m_rawResponse;
    private String m_url;

    /**
     * Constructor that takes in the user's ID and password
     * @param user ID of user
     * @param password Password provided by user
     */
    public LoginRequest(String user, String password)
    {
        // This form posts to the version 1 endpoint with ID and Password tags.
        SynapseSDK sdk = SynapseSDK.GetInstance();

        StringBuilder xmlRequest = new StringBuilder();
        xmlRequest.append("<COP>\n");
        xmlRequest.append("  <User>\n");
        xmlRequest.append("    <ID>").append(Sanitize(user)).append("</ID>\n");
        xmlRequest.append("    <Password>").append(Sanitize(password)).append("</Password>\n");
        xmlRequest.append("  </User>\n");
        xmlRequest.append("  <ServiceCode>").append(String.format("%04d", sdk.GetServiceCode())).append("</ServiceCode>\n");
        xmlRequest.append("</COP>\n");

        m_request = xmlRequest.toString();
        m_response = new LoginResponse();
        // The URL path is chosen per constructor, so GetUrl depends on which constructor was used.
        m_url = "/1/login/get";
    }

    /**
     * Constructor used when logging in via email or phone
     * @param user Email address or phone number of user
     * @param pin Password or pin
     * @param type Phone or Email
     */
    public LoginRequest(String user, String pin, LoginType type)
    {
        // The tag name for the user element comes from the login type: "email" or "phone".
        String typestring = "";

        if (type == LoginType.Email)
            typestring = "email";
        else if (type == LoginType.Phone) {
            typestring = "phone";
        }
        else
            throw new IllegalArgumentException("Invalid login type");

        SynapseSDK sdk = SynapseSDK.GetInstance();

        StringBuilder xmlRequest = new StringBuilder();
        xmlRequest.append("<COP>\n");
        xmlRequest.append("  <User>\n");
        // BuildTag supplies the whole element, so this form writes lowercase tag names rather than
        // ID and Password.
        xmlRequest.append("    ").append(BuildTag(typestring, user));
        xmlRequest.append("    ").append(BuildTag("password", pin));
        xmlRequest.append("  </User>\n");
        xmlRequest.append("  <ServiceCode>").append(String.format("%04d", sdk.GetServiceCode())).append("</ServiceCode>\n");
        xmlRequest.append("</COP>\n");

        m_request = xmlRequest.toString();
        m_response = new LoginResponse();
        // The email or phone form uses the version 5 endpoint.
        m_url = "/5/login/get";
    }

    @Override
    protected String GetUrl() {
        return URL + m_url;
    }

    /**
     * The raw response is kept even if parsing fails, so GetRawResponse can still show what the
     * server returned.
     */
    public boolean Execute() {
        try {
            m_rawResponse = ExecuteRequest();
            m_response.Parse(m_rawResponse);
            return m_response.IsSucces();
        }
        catch (Exception ex) {
            Logger.e("LoginRequest", "Execute failed", ex);
            return false;
        }
    }

    public LoginResponse GetResponse()
    {
        return m_response;
    }

    /**
     * Null until Execute has reached the server.
     */
    public String GetRawResponse()
    {
        return m_rawResponse;
    }
}
