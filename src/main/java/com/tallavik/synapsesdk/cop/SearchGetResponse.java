/*
 * Collects the search reply into a map from each external id to the text of its element, reading
 * only elements under externalids that carry the provider tag given at construction. Parse only
 * registers android.sax listeners, and the map fills as those elements close during the SAX pass.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.TextElementListener;

import org.xml.sax.Attributes;

import java.util.HashMap;
import java.util.Map;

public class SearchGetResponse extends CopResponse
{
  private String m_providerTag;
  Map<String, String> m_items;

  public SearchGetResponse(String providerTag)
  {
    m_providerTag = providerTag;
  }

  public Map<String, String> GetItems()
  {
    return m_items;
  }

  @Override
  protected void Parse(RootElement root)
  {
    // A fresh map is made on each parse; before Parse runs, GetItems returns null.
    m_items = new HashMap<String, String>();
    Element ext =  root.getChild("externalids").getChild(m_providerTag);
    ext.setTextElementListener(new TextElementListener()
    {
    	String m_currentProviderId;

    	@Override
    	public void start(Attributes attributes)
    	{
        m_currentProviderId = attributes.getValue("key");
    	}

    	@Override
    	public void end(String body)
    	{
    		// Elements without a key attribute are skipped. A repeated key keeps the last body,
    		// e.g. <fb key="7">a</fb><fb key="7">b</fb> leaves 7 mapped to b.
    		if (m_currentProviderId != null)
    		{
    			m_items.put(m_currentProviderId, body);
    		}
    	}
    });
  }
}
