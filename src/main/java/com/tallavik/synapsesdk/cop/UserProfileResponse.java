/*
 * Reads a COP reply's XML into a UserProfile. Every child node of the first User element except ID
 * becomes a UserProfileItem holding the node name, its text content and its optional access
 * attribute. The parser has external general and parameter entities switched off when it supports
 * those features. Failures are logged rather than thrown, so GetUserProfile returns the profile
 * from the last parse that completed, or null if none did.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.UserProfile;
import com.tallavik.synapsesdk.UserProfileItem;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserProfileResponse extends CopResponse
{

    private UserProfile m_userProfile;

    UserProfileResponse()
    {
        super();
    }

    /**
     * Gets the user profile.
     *
     * @return The user profile.
     */
    public UserProfile GetUserProfile()
    {
        return m_userProfile;
    }

    /**
     * Parses the response.
     *
     * @param response The response.
     */
    @Override
    protected void ParseXml(String response)
    {
        try
        {
            // The item -should- contain a name and value only
            List<UserProfileItem> items = new ArrayList<>();

            // now get the info
            ByteArrayInputStream inStream = new ByteArrayInputStream(response.getBytes());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Parsers that reject these feature names throw ParserConfigurationException, which is
            // ignored so parsing goes ahead with default settings.
            try
            {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException e)
            {
                // Parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inStream);

            NodeList users = doc.getElementsByTagName("User");
            // Only the first User element is read; if there is none, item(0) is null and the
            // exception that follows lands in the outer catch.
            NodeList nodes = users.item(0).getChildNodes();

            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node node = nodes.item(i);
                String itemName = node.getNodeName();

                // ID is matched ignoring case, so id or Id are skipped too.
                if (!itemName.equalsIgnoreCase("ID"))
                {
                    String itemValue = "";
                    if (node.getTextContent() != null)
                    {
                        itemValue = node.getTextContent();
                    }

                    // Stays null when the node has no access attribute.
                    String itemAccess = null;
                    if (node.hasAttributes())
                    {
                        Node attr = node.getAttributes().getNamedItem("access");
                        if (attr != null)
                        {
                            itemAccess = attr.getNodeValue();
                        }
                    }

                    items.add(new UserProfileItem(itemName, itemValue, itemAccess));
                }
            }
            // Assigned only after the whole list is built, so a failure partway leaves the
            // previous profile in place.
            m_userProfile = new UserProfile(items);
        }
        catch (Exception e)
        {
            Logger.e("UserProfileResponse", "Failed to parse response", e);
        }
    }
}
