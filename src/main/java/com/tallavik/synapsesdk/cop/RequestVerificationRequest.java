/*
 * Builds a COP body asking the version 5 login-verification endpoint to verify an email address or
 * phone number. The account is identified either by a registration key or by a signed-in user's ID
 * and token. The login type picks the name of the element that carries the value, and Execute
 * sends the body and parses the reply.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.SynapseSDK;

public class RequestVerificationRequest extends CopRequest
{
	private CopResponse m_response;

	/**
	 * Throws IllegalArgumentException before building anything when loginType is neither Email nor
	 * Phone. With Phone, the token is sent as <phone>value</phone>.
	 */
	public RequestVerificationRequest(String registrationKey, String token, LoginType loginType)
	{
		String type;

		if (loginType == LoginType.Email)
		{
			type = "email";
		}
		else if (loginType == LoginType.Phone)
		{
			type = "phone";
		}
		else
		{
			throw new IllegalArgumentException("Invalid login type");
		}

		StringBuilder builder = new StringBuilder();
		builder.append("<COP>\n");
		builder.append("  <User>\n");
		builder.append("    ").append(BuildTag("registration-key", registrationKey));
		builder.append("    ").append(BuildTag(type, token));
		builder.append("  </User>\n");

		builder.append("  <ServiceCode>").append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

		builder.append("</COP>\n");

		m_request = builder.toString();

		m_response = new CopResponse();
	}

	/**
	 * Applies the same type check, but names the account by the user's ID and Token instead of a
	 * registration key.
	 */
	public RequestVerificationRequest(IRazerUser user, String token, LoginType loginType)
	{
		String type;

		if (loginType == LoginType.Email)
		{
			type = "email";
		}
		else if (loginType == LoginType.Phone)
		{
			type = "phone";
		}
		else
		{
			throw new IllegalArgumentException("Invalid login type");
		}

		StringBuilder builder = new StringBuilder();
		builder.append("<COP>\n");
		builder.append("  <User>\n");

		builder.append("    ").append(BuildTag("ID", user.GetId()));
		builder.append("    ").append(BuildTag("Token", user.GetToken()));

		builder.append("    ").append(BuildTag(type, token));

		builder.append("  </User>\n");

		builder.append("  <ServiceCode>").append(String.format("%04d", SynapseSDK.GetInstance().GetServiceCode())).append("</ServiceCode>\n");

		builder.append("</COP>\n");

		m_request = builder.toString();

		m_response = new CopResponse();
	}

	/**
	 * Returns false when sending or parsing throws (the exception is logged) or when the reply
	 * does not report success.
	 */
	public boolean Execute()
	{
		boolean success = false;

		try
		{
			String result = ExecuteRequest();

			m_response.Parse(result);

			success = m_response.IsSucces();
		}
		catch (Exception e)
		{
			Logger.e("RequestVerificationRequest", "Execute failed", e);
		}

		return success;
	}

	public CopResponse GetResponse()
	{
		return m_response;
	}

    @Override
    protected String GetUrl() {
        return URL.concat("/5/loginverification/put");
    }
}
