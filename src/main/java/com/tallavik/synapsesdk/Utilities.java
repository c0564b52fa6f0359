/*
 * Builds responses in the COP XML format on the device, without a server call, and maps the JVM's
 * default locale to a short language code. A lazily created shared instance provides the two
 * builders: one for a failure response carrying a caller's status code and message, and one for a
 * successful login carrying an ID and token. The locale mapping is static and needs no instance.
 */
package com.tallavik.synapsesdk;

import java.util.Locale;

/**
 * Utilities class is for utility functions used throughout the SDK
 */
public class Utilities {
	private static Utilities instance;
	
	private Utilities() {
	}
	
	/**
	 * The method is synchronized so that concurrent first calls create only one instance.
	 */
	synchronized public static Utilities getInstance() {
        if (instance == null) {
        	instance = new Utilities();
        }
        return instance;
    }

	/**
	 * The status message appears twice, under Status and under RequestStatus, while statusCode
	 * goes only into the ErrorList; both Errno values are fixed at -1. For example, (404, "Not
	 * Found") gives <ErrorCode>404</ErrorCode> and two Not Found messages. The timestamp is the
	 * epoch time in milliseconds at build time, so two calls give different text.
	 */
	public String GetFailResponse(int statusCode, String statusMessage) {
		StringBuilder response = new StringBuilder();
		response.append("<COP>\n");
		
		response.append("  <Status>\n");
		response.append("    <Errno>-1</Errno>\n");
		response.append("    <Message>" + statusMessage + "</Message>\n");
		response.append("  </Status>\n");
		
		response.append("  <RequestStatus>\n");
		response.append("    <Errno>-1</Errno>\n");
		response.append("    <Message>" + statusMessage + "</Message>\n");
		response.append("    <ErrorList>\n");
		response.append("      <Error>\n");
		response.append("        <ErrorCode>" + statusCode + "</ErrorCode>\n");
		response.append("      </Error>\n");
		response.append("    </ErrorList>\n");
		response.append("    <Timestamp>" + System.currentTimeMillis() + "</Timestamp>\n");
		response.append("    <Server>111.111.111.111</Server>\n");
		response.append("  </RequestStatus>\n");

		response.append("</COP>\n");

		return response.toString();
	}

	/**
	 * Gets a COP response for a successful login taking parameters for the ID and Token
	 * @param id User ID
	 * @param token User Token
	 * @return Fake COP Response
	 */
	protected String getLogin(String id, String token) {
		StringBuilder response = new StringBuilder();
		// The XML declaration runs straight into <COP> with no newline, and GetFailResponse adds
		// no declaration at all.
		response.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<COP>\n");

		response.append("  <User>\n");
		response.append("    <ID>" + id + "</ID>\n");
		response.append("    <Token>" + token + "</Token>\n");
		response.append("  </User>\n");

		response.append("  <Status>\n");
		response.append("    <Errno>-1</Errno>\n");
		response.append("    <Message>valid username and password</Message>\n");
		response.append("  </Status>\n");

		response.append("  <RequestStatus>\n");
		response.append("    <Errno>-1</Errno>\n");
		response.append("    <Message>valid username and password</Message>\n");
		response.append("    <ErrorList>\n");
		response.append("      <Error>\n");
		// The error code is fixed at 1, with the same -1 Errno values as the failure response.
		response.append("        <ErrorCode>1</ErrorCode>\n");
		response.append("      </Error>\n");
		response.append("    </ErrorList>\n");
		response.append("    <Timestamp>" + System.currentTimeMillis() + "</Timestamp>\n");
		response.append("    <Server>111.111.111.111</Server>\n");
		response.append("  </RequestStatus>\n");

		response.append("</COP>\n");
		return response.toString();
	}

	/**
	 * Get a simplified locale string in the format accepted by C.O.P. 
	 * @return COP compatible locale string
	 */
	protected static String GetLocaleString() {
		// The default is read on each call, so the result follows any later change to the JVM
		// default locale.
		Locale currentLocale = Locale.getDefault();
		String localeString;

		// Locale.equals compares language and country, so most branches match only exact pairs:
		// en_AU and fr_CH match none and fall through to "en". Only the Russian check looks at
		// language alone, so any ru_XX gives "ru". Italian maps to "en", and language-only Chinese
		// maps to "zh-CN".
		if (currentLocale.equals(Locale.CANADA)) localeString = "en";
		else if (currentLocale.equals(Locale.CANADA_FRENCH)) localeString = "fr";
		else if (currentLocale.equals(Locale.CHINA)) localeString = "zh-CN";
		else if (currentLocale.equals(Locale.CHINESE)) localeString = "zh-CN";
		else if (currentLocale.equals(Locale.ENGLISH)) localeString = "en";
		else if (currentLocale.equals(Locale.FRANCE)) localeString = "fr";
		else if (currentLocale.equals(Locale.FRENCH)) localeString = "fr";
		else if (currentLocale.equals(Locale.GERMAN)) localeString = "de";
		else if (currentLocale.equals(Locale.GERMANY)) localeString = "de";
		else if (currentLocale.equals(Locale.ITALIAN)) localeString = "en";
		else if (currentLocale.equals(Locale.ITALY)) localeString = "en";
		else if (currentLocale.equals(Locale.JAPAN)) localeString = "ja";
		else if (currentLocale.equals(Locale.JAPANESE)) localeString = "ja";
		else if (currentLocale.equals(Locale.KOREA)) localeString = "kr";
		else if (currentLocale.equals(Locale.KOREAN)) localeString = "kr";
		else if (currentLocale.equals(Locale.PRC)) localeString = "zh-CN";
		else if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) localeString = "zh-CN";
		else if (currentLocale.equals(Locale.TAIWAN)) localeString = "zh-TW";
		else if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) localeString = "zh-TW";
		else if (currentLocale.equals(Locale.UK)) localeString = "en";
		else if (currentLocale.equals(Locale.US)) localeString = "en";
		else if (currentLocale.getLanguage().equals("ru")) localeString = "ru";
		else localeString = "en";

		return localeString;
	}
}
