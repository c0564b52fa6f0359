/*
 * Extends the status parse with one listener that captures the text of COP/User/ID while the reply
 * is streamed.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.EndTextElementListener;
import android.sax.RootElement;

/**
 * Reads the ID of the account that remains after a merge from User/ID.
 */
public class AccountMergeResponse extends CopResponse
{
    /**
     * Null until a reply containing User/ID is parsed.
     */
    String m_serverId;

    public String GetServerId()
    {
        return m_serverId;
    }

    @Override
    protected void Parse(RootElement root)
    {
        root.getChild("User").getChild("ID").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                m_serverId = s;
            }
        });
    }
}
