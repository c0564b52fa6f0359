/*
 * Static wrappers over SharedPreferences, where every call names the preferences file and passes a
 * Context. Each write opens that file in MODE_PRIVATE, changes one key and commits before
 * returning. Each read returns a fixed default when the key is absent.
 */
package com.tallavik.synapsesdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

import org.json.JSONObject;

public class SharedPrefHelper {
	/*SharedPreferences Methods*/
	public static void deleteData(String sharedPrefName, Context c, String key)
	{
		// commit() writes before it returns, and its success flag is ignored in every writer here.
		SharedPreferences.Editor editor = c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).edit();
		editor.remove(key);
		editor.commit();
	}

	public static void saveData(String sharedPrefName, Context c, String key, String value)
	{
		SharedPreferences.Editor editor = c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void saveData(String sharedPrefName, Context c, String key, JSONObject jsonObject)
	{
		// A null JSON object is ignored, and any value already stored under the key stays in
		// place.
		if(jsonObject == null)
			return;
		SharedPreferences.Editor editor = c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).edit();
		editor.putString(key, jsonObject.toString());
		editor.commit();
	}

	public static void saveData(String sharedPrefName, Context c, String key, boolean value)
	{
		SharedPreferences.Editor editor = c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void saveData(String sharedPrefName, Context c, String key, float value)
	{
		SharedPreferences.Editor editor = c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static void saveData(String sharedPrefName, Context c, String key, int value)
	{
		SharedPreferences.Editor editor = c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void saveData(String sharedPrefName, Context c, String key, long value)
	{
		SharedPreferences.Editor editor = c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void saveData(String sharedPrefName, Context c, String key, Set<String> value)
	{
		SharedPreferences.Editor editor = c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).edit();
		// A null or empty set removes the key instead of storing an empty set, so getStringSetData
		// later returns null for it.
		if(value != null && value.size() > 0)
		    editor.putStringSet(key, value);
		else
		    editor.remove(key);
		editor.commit();
	}

	public static String getStringData(String sharedPrefName, Context c, String key)
	{
		// A missing key gives null here. The other getters fall back to false, 0f, 0 and 0L, which
		// cannot be told apart from stored values equal to those defaults.
		return c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).getString(key, null);
	}

	public static boolean getBooleanData(String sharedPrefName, Context c, String key)
	{
		return c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static float getFloatData(String sharedPrefName, Context c, String key)
	{
		return c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).getFloat(key, 0f);
	}

	public static int getIntData(String sharedPrefName, Context c, String key)
	{
		return c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static long getLongData(String sharedPrefName, Context c, String key)
	{
		return c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).getLong(key, 0);
	}

	public static Set<String> getStringSetData(String sharedPrefName, Context c, String key)
	{
		return c.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE).getStringSet(key, null);
	}
}
