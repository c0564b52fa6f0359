/*
 * Exchanges a user id and access token for a login session. The constructor builds a COP body with
 * both values passed through Sanitize, and Execute posts it to the token path and parses the reply
 * as a LoginResponse. The unparsed reply is also kept, so callers can read it through
 * GetRawResponse.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class SessionTokenRequest extends CopRequest
{
	private String m_url;
	private LoginResponse m_response;
	private String m_rawResponse;

	public SessionTokenRequest(String id, String accessToken)
	{
		
		StringBuilder sb = new StringBuilder();
		sb.append("<COP>\n");
		sb.append("  <User>\n");
		sb.append("    <ID>" + Sanitize(id) + "</ID>\n");
		sb.append("    <access-token>" + Sanitize(accessToken) + "</access-token>\n");
		sb.append("  </User>\n");
		sb.append("  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode()  ) + "</ServiceCode>\n");
		sb.append("</COP>\n");
		m_request = sb.toString();
		
		m_response = new LoginResponse();
		
		// Joined to the shared base URL in GetUrl.
		m_url = "/5/token/get";
	}
	
	public boolean Execute()
	{
		boolean result = false;
		try
		{
			// The raw text is stored before parsing, so it is still available when Parse throws.
			m_rawResponse = ExecuteRequest();
			m_response.Parse(m_rawResponse);
			result = m_response.IsSucces();
		}
		catch (Exception ex)
		{
			Logger.e("TokenRequest", "Execute failed", ex);
		}
		return result;
	}
	
	public LoginResponse GetResponse()
	{
		return m_response;
	}
	
	public String GetRawResponse()
	{
		return m_rawResponse;
	}

	@Override
	protected String GetUrl()
	{
		return URL.concat(m_url);
	}


}
