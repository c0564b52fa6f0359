package com.tallavik.synapsesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * Static helpers that build request headers, query strings and the user agent from values cached
 * in SynapseSharedPrefHelper.
 */
public class ServerUtility {
	/*URL & DATA HANDLING METHODS*/

	/**
	 * @return form-urlencoded content type and user agent headers
	 */
	public static Header[] getFormHeaders()
	{
		List<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
		headers.add(new BasicHeader("User-Agent", getUserAgent()));

		return headers.toArray(new Header[headers.size()]);
	}

	/**
	 *
	 * @param urlWithoutParameters base url; a '?' is appended unless it already ends with one
	 * @param startTime unix time
	 * @param endTime unix time
	 * @return full url with parameters that are properly encoded
	 */
	protected static String getUrl(String urlWithoutParameters, long startTime, long endTime)
	{
		// Order is kept, so start_time is always emitted before end_time.
		List<NameValuePair> nvps = new LinkedList<NameValuePair>();
		nvps.add(new BasicNameValuePair("start_time", String.valueOf(startTime)));
		nvps.add(new BasicNameValuePair("end_time", String.valueOf(endTime)));

		return getUrl(urlWithoutParameters, nvps);
	}

	/**
	 *
	 * @param urlWithoutParameters base url; a '?' is appended unless it already ends with one
	 * @param nvps [Name Value Pairs]
	 * @return full url with parameters that are properly encoded
	 */
	public static String getUrl(String urlWithoutParameters, List<NameValuePair> nvps)
	{
		StringBuilder fullUrl = new StringBuilder();
		fullUrl.append(urlWithoutParameters);
		// Only a trailing '?' is checked; a base url that already holds a query gets a second '?'
		// appended.
		if(!urlWithoutParameters.endsWith("?"))
			fullUrl.append('?');

		// URLEncodedUtils joins pairs with '&' and percent-encodes in UTF-8, e.g.
		// start_time=1&end_time=2. An empty list leaves the url ending in '?'.
		fullUrl.append(URLEncodedUtils.format(nvps, "utf-8"));
		return fullUrl.toString();
	}

	/*HEADER METHODS*/
	public static Map<String, String> getUserAgentHeader(Map<String, String> headers)
	{
		// A null map is replaced by a new HashMap; otherwise the caller's map is changed in place
		// and returned.
		if(headers == null)
			headers = new HashMap<String, String>();
		headers.put("USER_AGENT", getUserAgent());
		return headers;
	}

	/**
	 * Must run after SynapseSDK.AppContext is set and before getUserAgent, which only reads the
	 * values saved here.
	 */
	public static void setUserAgentInfo()
	{
		Context context = SynapseSDK.AppContext;
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails the version is empty, giving "NabuUtility/".
		String version = pInfo != null ? pInfo.versionName : "";
		SynapseSharedPrefHelper.saveData("NABU_UTILITY_VERSION", "NabuUtility/" + version);
		SynapseSharedPrefHelper.saveData("OS_VERSION", Build.VERSION.RELEASE);
		SynapseSharedPrefHelper.saveData("DEVICE_MANUFACTURER", Build.MANUFACTURER);
		SynapseSharedPrefHelper.saveData("DEVICE_MODEL", Build.MODEL);
		SynapseSharedPrefHelper.saveData("DEVICE_BUILD", Build.VERSION.INCREMENTAL);
	}

	/**
	 * Builds e.g. "NabuUtility/1.0 (Linux; Android 8.0; ACME X1 Build/123)". Missing values print
	 * as "null", except a missing manufacturer.
	 */
	public static String getUserAgent()
	{
		StringBuilder user_agent = new StringBuilder();
		try {
			String nabuVersion = SynapseSharedPrefHelper.getStringData("NABU_UTILITY_VERSION");
			String ov = SynapseSharedPrefHelper.getStringData("OS_VERSION");
			String dm = SynapseSharedPrefHelper.getStringData("DEVICE_MANUFACTURER");
			String dmo = SynapseSharedPrefHelper.getStringData("DEVICE_MODEL");
			String db = SynapseSharedPrefHelper.getStringData("DEVICE_BUILD");
			user_agent.append(nabuVersion).append(" (Linux; Android ");
			// A missing manufacturer throws here; the catch then returns whatever was appended so
			// far, not an empty string.
			user_agent.append(ov).append("; ").append(dm.toUpperCase(Locale.ENGLISH)).append(" ").append(dmo).append(" Build/").append(db).append(")");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user_agent.toString();
	}

}
