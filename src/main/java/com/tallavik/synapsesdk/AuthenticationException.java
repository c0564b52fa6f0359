/*
 * CopException subtype for authentication failures, holding the server's or a locally built
 * response.
 */
package com.tallavik.synapsesdk;

import com.tallavik.synapsesdk.cop.CopResponse;

public class AuthenticationException extends CopException
{
	private static final long serialVersionUID = -950171774250886835L;

	public AuthenticationException(CopResponse response)
	{
		super(response);
	}
}
