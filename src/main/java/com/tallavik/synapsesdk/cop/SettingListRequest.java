/*
 * Requests the stored settings that match a name and path for the current project. The constructor
 * builds the full COP body, taking the product name and service code from the SynapseSDK
 * singleton. Execute posts it and hands the reply to a SettingListResponse, whose success becomes
 * the result.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;

public class SettingListRequest extends CopRequest
{
	private SettingListResponse m_response;

	public SettingListRequest(IRazerUser user, String path, String name)
	{
		SynapseSDK sdk = SynapseSDK.GetInstance();
		StringBuilder rb = new StringBuilder();
		rb.append("<COP>\n");
		rb.append("  <User>\n");
		rb.append("    <ID>" + user.GetId() + "</ID>\n");
        rb.append("    <Token>" + user.GetToken() + "</Token>\n");
        rb.append("  </User>\n");
        rb.append("  <Setting>\n");
        // Name, path and project name are passed through Sanitize; the user ID and token are
        // inserted unchanged.
        rb.append("    <Name>" + Sanitize(name) + "</Name>\n");
        rb.append("    <Path>" + Sanitize(path) + "</Path>\n");
        // Data and the product Version are sent as empty elements in this query body.
        rb.append("    <Data></Data>\n");
        rb.append("  </Setting>\n");
        rb.append("  <Product>\n");
        rb.append("    <Name>" + Sanitize(sdk.GetProjectName()) + "</Name>\n");
        rb.append("    <Version></Version>\n");
        rb.append("  </Product>\n");
        // Zero-padded to four digits, e.g. 123 becomes 0123.
        rb.append("  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode() ) + "</ServiceCode>\n");
        rb.append("</COP>\n");
        m_request = rb.toString();
        
        m_response = new SettingListResponse();
	}
	
	public boolean Execute()
	{
		// Any exception is logged and leaves this false. GetResponse still returns the response
		// object, holding whatever parsing reached.
		boolean result = false;
		try
		{
			String response = ExecuteRequest();
			m_response.Parse(response);
			result = m_response.IsSucces();
		}
		catch (Exception ex)
		{
			Logger.e("SettingListRequest", "Execute failed", ex);
		}
		return result;
	}
	
	public SettingListResponse GetResponse()
	{
		return m_response;
	}

	@Override
	protected String GetUrl()
	{
		return URL.concat("/1/settingslist/get");
	}
}
