/*
 * Looks up which accounts match a list of external social-network ids. The constructor writes the
 * whole COP XML body at once, Execute posts it and parses the reply into a SearchGetResponse, and
 * GetResponse returns that object. The provider's tag goes to both the request and the response,
 * so the response reads back the same element name that was sent.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.IRazerUser;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SocialProvider;
import com.tallavik.synapsesdk.SynapseSDK;

import java.util.List;

public class SearchGetRequest extends CopRequest
{
	private SearchGetResponse m_response;

	public SearchGetRequest(IRazerUser user, SocialProvider provider, List<String> providerIds)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<COP>\n");
		  sb.append("  <User>\n");
		  sb.append("    <ID>" + user.GetId() + "</ID>\n");
		  sb.append("    <Token>" + user.GetToken() + "</Token>\n");
		  sb.append("  </User>\n");
		  sb.append("  <externalids>\n");
		  for (String providerId : providerIds)
		  {
			  // Each id becomes one empty element named after the provider, e.g. FACEBOOK with ids
			  // "1" and "2" gives <fb key="1" /> and <fb key="2" />. An empty list leaves
			  // externalids with no children.
			  sb.append("    <" + GetTag(provider) + " key=\"" + Sanitize(providerId) + "\" />\n");
		  }
		  sb.append("  </externalids>\n");
		  sb.append("  <ServiceCode>" + String.format("%04d", SynapseSDK.GetInstance().GetServiceCode() ) + "</ServiceCode>\n");
		  sb.append("</COP>\n");
		  m_request = sb.toString();
		  
		  m_response = new SearchGetResponse(GetTag(provider));
	}
	
	public boolean Execute()
	{
		// Stays false when sending or parsing throws; the exception is only logged, never
		// rethrown.
		boolean result = false;
		try
		{
			String response = ExecuteRequest();
			m_response.Parse(response);
			result = m_response.IsSucces();
		}
		catch (Exception ex)
		{
			Logger.e("SearchGetRequest", "Execute failed", ex);
		}
		return result;
	}
	
	public SearchGetResponse GetResponse()
	{
		return m_response;
	}

	@Override
	protected String GetUrl()
	{
		return URL.concat("/1/search/get");
	}
	
	private String GetTag(SocialProvider provider)
	{
		// Providers other than FACEBOOK and SKYPE fall through to "Unknown", which then names the
		// element both sent and read.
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
