/*
 * A lazily created singleton that rebuilds its XML body and a fresh response on each check, then
 * posts them to the version 5 login ID endpoint. Instance creation and the check are both
 * synchronized, so concurrent checks run one after another on the single object.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

/**
 * Asks the server whether a login ID is still free. The server answers success when no account
 * uses it.
 */
public class CheckRazerIdRequest extends CopRequest
{
    /**
     * Created on the first getInstance call and then shared.
     */
    private static CheckRazerIdRequest instance = null;

    private CopResponse m_response;

    private CheckRazerIdRequest()
    {
    }

    public static synchronized CheckRazerIdRequest getInstance()
    {
        if (instance == null)
        {
            instance = new CheckRazerIdRequest();
        }
        return instance;
    }

    /**
     * Synchronized because the singleton holds the body and response of one check at a time.
     *
     * @return true if the ID is free; false if it is taken or the check failed
     */
    public synchronized boolean CheckRazerId(String loginId)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<COP>\n");
        builder.append("  <User>\n");
        // BuildTag escapes the ID and ends the line itself, so no newline is appended here.
        builder.append("    ").append(BuildTag("razer-id", loginId));
        builder.append("  </User>\n");
        builder.append("  <ServiceCode>").append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");
        builder.append("</COP>\n");
        m_request = builder.toString();
        // A new response per check keeps error codes from an earlier check out of this result.
        m_response = new CopResponse();

        boolean result = false;
        try
        {
            String response = ExecuteRequest();
            m_response.Parse(response);
            // A taken ID, a network error and an unparsable reply all give false, so false alone
            // does not prove that the ID is taken.
            result = m_response.IsSucces();
        }
        catch (Exception ex)
        {
            Logger.e("CheckRazerIdRequest", "Execute failed", ex);
        }
        return result;
    }

    @Override
    protected String GetUrl()
    {
        return URL.concat("/5/loginid/get");
    }
}
