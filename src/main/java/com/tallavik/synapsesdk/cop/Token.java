/*
 * Holds an OAuth token and converts it to and from JSON. The JSON constructor reads the keys named
 * by the constants, and getJsonString writes the same keys back. A string made by getJsonString
 * can therefore be read back by the string constructor.
 */
package com.tallavik.synapsesdk.cop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Oauth token.
 * 
 */
public class Token {
	private static final String REFRESH_TOKEN = "refresh_token";
	private static final String ACCESS_TOKEN = "access_token";
	private static final String SCOPE = "scope";
	private static final String EXPIRES_IN = "expires_in";
	private static final String TOKEN_TYPE = "token_type";

	/**
	 * The defaults of "" and 0 remain for any field that is not set.
	 */
	public String accessToken = "";
	public String refreshToken = "";
	public long expiry = 0;
	public String scope = "";
	public String tokenType = "";

	public Token() {
	}

	/**
	 * Absent keys give "" or 0 through optString and optLong; only text that is not a JSON object
	 * throws JSONException. expires_in is stored in expiry unchanged.
	 */
	public Token(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		refreshToken = jsonObject.optString(REFRESH_TOKEN);
		accessToken = jsonObject.optString(ACCESS_TOKEN);
		tokenType = jsonObject.optString(TOKEN_TYPE);
		scope = jsonObject.optString(SCOPE);
		expiry = jsonObject.optLong(EXPIRES_IN);
	}

	public static Token getToken(String refreshToken, String accessToken, long expiry, String scope) {
		Token token = new Token();
		token.refreshToken = refreshToken;
		token.accessToken = accessToken;
		// expiry becomes an absolute time, the current milliseconds plus the given amount, e.g.
		// 3600000 at time T gives T+3600000. tokenType is not set here and stays "".
		token.expiry = System.currentTimeMillis() + expiry;
		token.scope = scope;
		return token;
	}

	public String getJsonString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(REFRESH_TOKEN, this.refreshToken);
			jsonObject.put(ACCESS_TOKEN, this.accessToken);
			jsonObject.put(TOKEN_TYPE, this.tokenType);
			jsonObject.put(SCOPE, this.scope);
			// expiry is written under expires_in exactly as stored, so it round-trips through the
			// string constructor unchanged.
			jsonObject.put(EXPIRES_IN, this.expiry);
		} catch (JSONException e) {
			// On JSONException the trace is printed and the object is still returned with whatever
			// was put so far.
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
