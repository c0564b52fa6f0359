/*
 * Registers one external social id for the user. The constructor builds the COP XML with a single
 * provider element, and Execute posts it to the search put path. The reply is parsed into a plain
 * CopResponse, whose success flag becomes the result. Provider tags are chosen exactly as in the
 * search lookup, so stored and looked-up ids share element names.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SocialProvider;
import com.tallavik.synapsesdk.SynapseSDK;

public class SearchPutRequest extends CopRequest
{
	private CopResponse m_response;

	public SearchPutRequest(IRazerUser user, SocialProvider provider, String providerId)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<COP>\n");
		sb.append("  <User>\n");
		sb.append("    <ID>" + user.GetId() + "</ID>\n");
		sb.append("    <Token>" + user.GetToken() + "</Token>\n");
		sb.append("  </User>\n");
		sb.append("  <externalids>\n");
		// The id goes through Sanitize before being placed in the key attribute; the user's ID and
		// token above are inserted as given.
		sb.append("    <" + GetTag(provider) + " key=\"" + Sanitize(providerId) + "\" />\n");
		sb.append("  </externalids>\n");
		// %04d zero-pads the service code to four digits, e.g. 7 is written as 0007.
		sb.append("  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode() ) + "</ServiceCode>\n");
		sb.append("</COP>\n");
		  m_request = sb.toString();
		  
		  m_response = new CopResponse();
	}
	
	public boolean Execute()
	{
		// Any exception from the network call or from parsing is logged and leaves the result
		// false.
		boolean result = false;
		try
		{
			String response = ExecuteRequest();
			m_response.Parse(response);
			result = m_response.IsSucces();
			
		}
		catch (Exception ex)
		{
			Logger.e("SearchPutRequest", "Execute failed", ex);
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
		return URL.concat("/1/search/put");
	}

	private String GetTag(SocialProvider provider)
	{
		String tag = "Unknown";
		switch (provider)
		{
		  case FACEBOOK:
		    tag = "fb";
		    break;
		  case SKYPE:
		    tag = "skype";
		    break;
		  
		}
		return tag;
	}
	

}
