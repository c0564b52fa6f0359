/*
 * Wraps a failed COP reply as a checked exception. Its message comes from the reply's status
 * blocks, and CopError lists the ErrorList codes that callers compare against.
 */
package com.tallavik.synapsesdk;

import com.tallavik.synapsesdk.cop.CopResponse;

/**
 * A failed COP request. Carries the server response, so callers can read the server's message and
 * error code.
 */
public class CopException extends Exception
{
	private static final long serialVersionUID = 4781553926215473101L;

	/**
	 * Error codes that the SDK reads from a COP ErrorList.
	 */
	public enum CopError
	{
		/** The requested setting is not stored on the server. */
		GET_SETTING_FAILED(3001),

		/** No setting list is stored on the server for the requested path and name. */
		GET_SETTING_LIST_FAILED(3002);

		private final int m_errorCode;

		CopError(int errorCode)
		{
			m_errorCode = errorCode;
		}

		/**
		 * Compare with CopResponse.GetFirstError to detect this case.
		 */
		public int GetErrorCode()
		{
			return m_errorCode;
		}
	}

	public CopException(CopResponse response)
	{
		super(GetServerMessage(response));
	}

	/**
	 * The request status message, or the status message when the request status has none.
	 */
	private static String GetServerMessage(CopResponse response)
	{
		// A null response gives an exception with no message.
		if (response == null)
		{
			return null;
		}
		// The RequestStatus message wins and the Status message is the fallback; e.g.
		// RequestStatus "Token expired" with Status "Failed" yields "Token expired".
		String message = response.GetRequestStatus().Message;
		return message != null ? message : response.GetStatus().Message;
	}

	/**
	 * The message the server gave for the failure; null when the reply had none.
	 */
	public String GetMessage()
	{
		return getMessage();
	}
}
