/*
 * Reads, writes and deletes key/value pairs in one preferences file named "SynapseSDK" by handing
 * each call, with that file name and SynapseSDK.AppContext, to SharedPrefHelper. The context comes
 * from the static SynapseSDK.AppContext, which starts as null and is set only when SynapseSDK is
 * constructed or isConnected is called, so calls made before either of those pass a null context.
 */
package com.tallavik.synapsesdk;

import java.util.Set;

import org.json.JSONObject;

public class SynapseSharedPrefHelper {
	/**
	 * Every method passes this one name, so all keys written or read here share a single file and
	 * one namespace.
	 */
	private static String FILE_NAME = "SynapseSDK";
	public static void deleteData(String key){
		SharedPrefHelper.deleteData(FILE_NAME, SynapseSDK.AppContext, key);
	}
	public static void saveData(String key, String value){
		SharedPrefHelper.saveData(FILE_NAME, SynapseSDK.AppContext, key, value);
	}
	public static void saveData(String key, JSONObject value){
		SharedPrefHelper.saveData(FILE_NAME, SynapseSDK.AppContext, key, value);
	}
	public static void saveData(String key, boolean value){
		SharedPrefHelper.saveData(FILE_NAME, SynapseSDK.AppContext, key, value);
	}
	public static void saveData(String key, float value){
		SharedPrefHelper.saveData(FILE_NAME, SynapseSDK.AppContext, key, value);
	}
	public static void saveData(String key, int value){
		SharedPrefHelper.saveData(FILE_NAME, SynapseSDK.AppContext, key, value);
	}
	public static void saveData(String key, long value){
		SharedPrefHelper.saveData(FILE_NAME, SynapseSDK.AppContext, key, value);
	}
	public static void saveData(String key, Set<String> value){
		SharedPrefHelper.saveData(FILE_NAME, SynapseSDK.AppContext, key, value);
	}
	public static String getStringData(String key){
		return SharedPrefHelper.getStringData(FILE_NAME, SynapseSDK.AppContext, key);
	}
	public static boolean getBooleanData(String key){
		return SharedPrefHelper.getBooleanData(FILE_NAME, SynapseSDK.AppContext, key);
	}
	public static float getFloatData(String key){
		return SharedPrefHelper.getFloatData(FILE_NAME, SynapseSDK.AppContext, key);
	}
	public static int getIntData(String key){
		return SharedPrefHelper.getIntData(FILE_NAME, SynapseSDK.AppContext, key);
	}
	public static long getLongData(String key){
		return SharedPrefHelper.getLongData(FILE_NAME, SynapseSDK.AppContext, key);
	}
	/**
	 * Like the other getters, it returns whatever SharedPrefHelper gives for the key, with no
	 * default of its own.
	 */
	public static Set<String> getStringSetData(String key){
		return SharedPrefHelper.getStringSetData(FILE_NAME, SynapseSDK.AppContext, key);
	}
}
