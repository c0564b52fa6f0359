/*
 * Parses a license reply with a DOM parser. It finds the first AppList element and builds an App
 * for each child node, copying the text of its AppID, LicenseCode, LicenseExpire, ResultCode and
 * ResultMsg children. Each Parse call replaces the list, so a list obtained before a later Parse
 * does not see the new entries.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.App;
import com.tallavik.synapsesdk.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PostLicenseCodeResponse extends CopResponse
{
	private List<App> appList = new ArrayList<App>();
	
	private static final String TAG = "GetLicenseCodeResponse";
	
	public List<App> GetAppList() {
		return appList;
	}
	
	@Override
    public void Parse(String input)
    {
    	// The list is reset first so entries from an earlier reply are dropped. If parsing fails
    	// midway, the list keeps whatever was added before the failure.
    	appList = new ArrayList<App>();
		ByteArrayInputStream bais = new ByteArrayInputStream(input.getBytes());
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document xml;
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			// External entities resolve to nothing
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			xml = db.parse(bais);
			
			if(xml != null && xml.hasChildNodes()) {
				//Ensure valid xml response
				NodeList role = xml.getElementsByTagName("AppList");
	
				if(role != null) {
					// Only the first AppList is read; any later AppList in the same reply is
					// ignored.
					Node roles = role.item(0);
					if(roles != null && roles.hasChildNodes()) {
						NodeList appTags = roles.getChildNodes();
						if(appTags != null) {
							
							for(int i=0; i<appTags.getLength(); i++) {
								
								Node app = appTags.item(i);
								NodeList appInfoNodes = app.getChildNodes();
								
								App newApp = new App();
								
								if(appInfoNodes != null) {
									for(int ii=0; ii<appInfoNodes.getLength(); ii++) {
										Node appInfoNode = appInfoNodes.item(ii);
										
										if(appInfoNode != null) {
											
											// Missing text content falls back to the empty string,
											// so each setter below gets a non-null value. Child
											// names other than the five listed are skipped.
											String content = "";
											if(appInfoNode.getTextContent()!=null)
												content = appInfoNode.getTextContent();
											
											if(appInfoNode.getNodeName().equals("AppID"))
												newApp.setAppId(content);
											else if(appInfoNode.getNodeName().equals("LicenseCode"))
												newApp.setLicenseCode(content);
											else if(appInfoNode.getNodeName().equals("LicenseExpire"))
												newApp.setLicenseExpiry(content);
											else if(appInfoNode.getNodeName().equals("ResultCode"))
												newApp.setResultCode(content);
											else if(appInfoNode.getNodeName().equals("ResultMsg"))
												newApp.setResultMessage(content);
										}
									}
									
									appList.add(newApp);	
								}
							}
						}
					}
				}
			}
		} catch (DOMException e) {
			// Parser and DOM errors are only logged and not rethrown, so the caller gets an empty
			// or partial list instead of an exception. Other runtime exceptions, such as a null
			// input, still propagate to the caller.
			Logger.e(TAG, "Exception", e);
		} catch (ParserConfigurationException e) {
			Logger.e(TAG, "Exception", e);
		} catch (SAXException e) {
			Logger.e(TAG, "Exception", e);
		} catch (IOException e) {
			Logger.e(TAG, "Exception", e);
		}
    }
}
