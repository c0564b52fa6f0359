/*
 * Asks the server to send a login verification for an email address or phone number. The
 * constructor picks the element name from the login type and builds the COP body. Execute then
 * posts it and reports whether the parsed CopResponse succeeded.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.SynapseSDK;

public class SendVerificationRequest extends CopRequest
{
	private CopResponse m_response;

	public SendVerificationRequest(String verificationKey, String key, LoginType keyType)
	{
		String keyTag = null;
		// Only Email and Phone are accepted. Any other type, null included, throws
		// IllegalArgumentException before any XML is built.
		if (keyType == LoginType.Email)
		{
			keyTag = "email";
		}
		else if (keyType == LoginType.Phone)
		{
			keyTag = "phone";
		}
		else
		{
			throw new IllegalArgumentException("Invalid login type");
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("<COP>\n");
		sb.append("  <User>\n    ");
		// The verification key and the address are written through BuildTag rather than by direct
		// concatenation; with Phone the second element is named phone.
		sb.append(BuildTag("verification-key", verificationKey));
		sb.append("    ");
		sb.append(BuildTag(keyTag, key));
		sb.append("  </User>\n");
		sb.append("  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode() ) + "</ServiceCode>\n");
		sb.append("</COP>\n");
		m_request = sb.toString();
		  
		m_response = new CopResponse();
	}
	
	public boolean Execute()
	{
		// Stays false unless the reply parses and reports success; exceptions are logged, not
		// thrown.
		boolean result = false;
		try
		{
			String response = ExecuteRequest();
			m_response.Parse(response);
			result = m_response.IsSucces();
		}
		catch (Exception ex)
		{
			Logger.e("SendVerificationRequest", "Execute failed", ex);
		}
		return result;
	}
	
	public CopResponse GetResponse()
	{
		return m_response;
	}

	@Override
	protected String GetUrl()
	{
		return URL.concat("/5/loginverification/post");
	}

}
