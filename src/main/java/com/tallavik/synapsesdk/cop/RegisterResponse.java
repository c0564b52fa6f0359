/*
 * Adds capture of the registration key to COP response parsing: a listener stores the text of the
 * User/registration-key element, and the key stays null when the reply lacks that element.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.EndTextElementListener;
import android.sax.RootElement;

public class RegisterResponse extends CopResponse
{
	String m_registrationKey;

	public String GetRegistrationKey()
	{
		return m_registrationKey;
	}

    @Override
	protected void Parse(RootElement root)
	{
		root.getChild("User").getChild("registration-key").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                m_registrationKey = s;
            }
        });
	}
}
