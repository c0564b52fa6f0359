/*
 * Turns an XML license-code reply into a list of App objects, one per child node of the first
 * AppList element found anywhere in the document. Parse rebuilds the list from scratch on each
 * call and reads the reply with a DOM parser. For each app node it copies the text of the known
 * child elements into the App setters, and GetAppList then hands out that list. Parse errors are
 * logged rather than thrown, so callers see only the apps read before the failure.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.App;
import com.tallavik.synapsesdk.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GetLicenseCodeResponse extends CopResponse
{
	private static final String TAG = "GetLicenseCodeResponse";
	
	private List<App> appList = new ArrayList<App>();
	
	/**
	 * Returns the list object itself rather than a copy; because Parse assigns a new list, a
	 * reference taken before a later Parse keeps the older results.
	 */
	public List<App> GetAppList()
	{
		return appList;
	}
	
	@Override
	public void Parse(String response) 
	{
		// Resetting here means a second Parse never mixes in apps from an earlier reply, and a
		// reply that fails to parse leaves an empty list.
		appList = new ArrayList<App>();
		// getBytes encodes with the platform default charset.
		InputStream inputStream = new ByteArrayInputStream(response.getBytes());
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Reject DOCTYPE declarations where the parser supports it
		try
		{
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException ignored)
		{
		}
		DocumentBuilder db;
		try 
		{
			db = dbf.newDocumentBuilder();
			Document document = db.parse(inputStream);
			if (document != null)
			{
				if (document.hasChildNodes())
				{
					// Only the first AppList match is used, wherever it sits in the tree; any
					// further AppList elements are ignored.
					NodeList appListNodeLists = document.getElementsByTagName("AppList");
					if (appListNodeLists != null)
					{
						Node appListNode = appListNodeLists.item(0);
						if (appListNode != null)
						{
							if (appListNode.hasChildNodes())
							{
								NodeList appNodeLists = appListNode.getChildNodes();
								if (appNodeLists != null)
								{
									for (int i = 0; i < appNodeLists.getLength(); i++)
									{
										Node appNode = appNodeLists.item(i);
										// getChildNodes returns an empty list for nodes without
										// children, so every child node of AppList, whitespace
										// text nodes included, yields an App that is added to the
										// list.
										NodeList nodeLists = appNode.getChildNodes();
										App app = new App();
										if (nodeLists != null)
										{
											for (int j = 0; j < nodeLists.getLength(); j++)
											{
												Node node = nodeLists.item(j);
												if (node != null)
												{
													// Null text content is stored as an empty string;
													// element names other than the five below leave the
													// App unchanged, and a repeated name overwrites the
													// earlier value.
													String value = "";
													if (node.getTextContent() != null)
													{
														value = node.getTextContent();
													}
													if (node.getNodeName().equals("AppID"))
													{
														app.setAppId(value);
													}
													else if (node.getNodeName().equals("LicenseCode"))
													{
														app.setLicenseCode(value);
													}
													else if (node.getNodeName().equals("LicenseExpire"))
													{
														app.setLicenseExpiry(value);
													}
													else if (node.getNodeName().equals("ResultCode"))
													{
														app.setResultCode(value);
													}
													else if (node.getNodeName().equals("ResultMsg"))
													{
														app.setResultMessage(value);
													}
												}
											}
											appList.add(app);
										}
									}
								}
							}
						}
					}
				}
			}			
		}
		catch (DOMException e) 
		{
			Logger.e(TAG, "Exception", e);
		} 
		catch (ParserConfigurationException e) 
		{
			Logger.e(TAG, "Exception", e);
		} 
		catch (SAXException e) 
		{
			Logger.e(TAG, "Exception", e);
		} 
		catch (IOException e) 
		{
			Logger.e(TAG, "Exception", e);
		}
	}
}
