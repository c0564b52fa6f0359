/*
 * Turns a license reply into a list of App objects. It parses the whole string into a DOM tree,
 * takes the first AppList element, and fills one App from each of its child nodes by matching
 * child element names. GetAppList hands back the current list object. Parse swaps in a fresh list
 * on every call, so re-read it after parsing.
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

public class PutLicenseCodeResponse extends CopResponse
{
	private List<App> appList = new ArrayList<App>();
	
	private static final String TAG = "GetLicenseCodeResponse";
	
	public List<App> GetAppList() {
		return appList;
	}
	
	@Override
    public void Parse(String input)
    {
    	// A new list is created on every call so results never mix across replies. A failure
    	// partway leaves only the Apps completed so far.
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
					// item(0) picks the first AppList; if there is none it returns null and the
					// list stays empty.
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
											
											// A null text content is replaced by the empty string
											// before matching. Only the AppID, LicenseCode,
											// LicenseExpire, ResultCode and ResultMsg names set a
											// field; other names leave the App unchanged.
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
			// Each caught parsing error is logged and swallowed, so the method returns normally
			// with whatever the list held. Exceptions not listed here, such as a null input
			// string, reach the caller.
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
