/*
 * Logs in through a third-party code with a GET request. The constructor formats every argument
 * into the path and query, and Execute fetches the URL, keeps the raw text and parses it as a
 * LoginResponse.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;

public class ThirdPartyLoginRequest extends CopRequest
{
	private String m_url;
	private LoginResponse m_response;
	private String m_rawResponse;

	public ThirdPartyLoginRequest(String version, String loginToken, String thirdPartyName, String returnToken, String app)
	{
		// Values are inserted as given, e.g. version "2" and token "t" give
		// /razerapi/2/thirdpartycode/t.xml?thirdparty_name=... followed by the other parameters.
		m_url = String.format("/razerapi/%s/thirdpartycode/%s.xml?thirdparty_name=%s&return_token=%s&app=%s", version, loginToken, thirdPartyName, returnToken, app);
		m_response = new LoginResponse();
	}
	
	public boolean Execute()
	{
		boolean result = false;
		try
		{
			// A GET with no body, so this class never sets m_request.
			m_rawResponse = ExecuteGetRequest();
			m_response.Parse(m_rawResponse);
			result = m_response.IsSucces();
			
		}
		catch (Exception ex)
		{
			Logger.e("RegisterRequest", "Execute failed", ex);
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
