/*
 * Saves and reads string values in one named preferences file through the SDK's SharedPrefHelper.
 * SynapseAccountManager uses it to store device details and later reads them back to build its
 * user agent.
 */
package com.tallavik.android.nabuutility.crypto;

import android.content.Context;

import com.tallavik.synapsesdk.SharedPrefHelper;

/**
* Wrapper for Synapse SDK's SharedPrefHelper
*/
final class SharedPrefStore {

    /**
     * Both methods use this one name, so a value written by saveValue is read back by getValue
     * under the same key.
     */
    private static String prefsName = "nabu_shared_prefs";

    public static void saveValue(Context context, String key, String value) {
        SharedPrefHelper.saveData(prefsName, context, key, value);
    }

    public static String getValue(Context context, String key) {
        return SharedPrefHelper.getStringData(prefsName, context, key);
    }
}
