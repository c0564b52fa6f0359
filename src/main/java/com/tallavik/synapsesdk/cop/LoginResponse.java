/*
 * Reads a login reply by registering callbacks on the User/ID and User/Token elements, which store
 * each element's text as the server ID and token when that element ends.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

public class LoginResponse extends CopResponse
{
    String m_serverId;
    String m_token;

    public String GetServerId()
    {
        return m_serverId;
    }

    public String GetToken()
    {
        return m_token;
    }

    /**
     * Only wires the listeners, so both fields stay null until the inherited parse runs, and
     * either one also stays null if its tag is missing.
     */
    @Override
    protected void Parse(RootElement root)
    {
        Element userElement = root.getChild("User");

        Element idElement = userElement.getChild("ID");
        idElement.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                m_serverId = s;
            }
        });

        Element tokenElement = userElement.getChild("Token");
        tokenElement.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                m_token = s;
            }
        });
    }
}
