/*
 * Turns a SettingsList reply into a list of Setting objects. Parse wires android.sax listeners:
 * the child listeners for Name, Path, Data and UpdateTimestamp write into one shared Setting. The
 * end of each Setting element then appends a new Setting built from that shared one. Because
 * children close before their parent, each appended entry carries the values just read.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.tallavik.synapsesdk.Setting;

import java.util.ArrayList;
import java.util.List;

public class SettingListResponse extends CopResponse
{
	List<Setting> m_settings;
	
	public List<Setting> GetSettings()
	{
		return m_settings;
	}

	@Override
	protected void Parse(RootElement root)
	{
		// An empty list is made on each parse; GetSettings returns null until Parse runs.
		m_settings = new ArrayList<Setting>();
		Element setting =  root.getChild("SettingsList").getChild("Setting");
		// s is never reset between elements, so a Setting that lacks a child keeps the value from
		// the previous one.
		final Setting s = new Setting();
		setting.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end()
			{
				m_settings.add(new Setting(s));
			}
		});
		Element name = setting.getChild("Name");
		name.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				s.Name = body;
			}
		});
	
		Element path = setting.getChild("Path");
		path.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				s.Path = body;
			}
		});
	
		Element url = setting.getChild("Data");
		url.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				// The Data element's text is stored as DataUrl.
				s.DataUrl = body;
			}
		});
	
		Element ts = setting.getChild("UpdateTimestamp");
		ts.setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				// A timestamp that is not a number, e.g. "abc", prints a stack trace and leaves
				// Timestamp at its earlier value.
				try
				{
					s.Timestamp = Long.parseLong(body);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
	
		});
	}
}
