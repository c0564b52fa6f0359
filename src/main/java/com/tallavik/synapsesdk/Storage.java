/*
 * Keeps per-user settings in step between the server and the device's SharedPreferences. Values
 * are Base64-encoded before they are stored. On the device, each setting lives in a preferences
 * file named after the current user's username, under keys made of category plus setting name with
 * a ".DATA" or ".TIME" suffix. Reads fetch the server copy and compare its timestamp with the
 * stored local one; a newer local value is pushed back to the server, and a newer server value is
 * written locally.
 */
package com.tallavik.synapsesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tallavik.synapsesdk.cop.DeleteSettingRequest;
import com.tallavik.synapsesdk.cop.GetSettingRequest;
import com.tallavik.synapsesdk.cop.PutSettingRequest;
import com.tallavik.synapsesdk.cop.SettingListRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Storage {
    private final static String TAG = "Storage";

    /**
     * Logs the value in plain text, then passes the string's bytes, in the platform default
     * charset, to the byte[] overload.
     */
    public static void SetSetting(String category, String settingName, String newSettingData) throws CopException, InvalidTokenException {
        Logger.i(TAG, "Setting " + category + "/" + settingName + " = " + newSettingData);
        SetSetting(category, settingName, newSettingData.getBytes());
    }

    /**
     * Stores the decimal text of the number, so 42 is kept as "42" and can be read back by
     * GetSettingAsInt.
     */
    public static void SetSetting(String category, String settingName, int newSettingData) throws CopException, InvalidTokenException {
        Logger.i(TAG, "Setting " + category + "/" + settingName + " = " + newSettingData);
        SetSetting(category, settingName, String.valueOf(newSettingData));
    }

    public static void SetSetting(String category, String settingName, byte[] newSettingData) throws CopException, InvalidTokenException {
        // Device clock in milliseconds, used as the local timestamp only if the server write
        // throws CopException.
        long timestamp = (new Date()).getTime();
        String encodedData = Base64.encodeToString(newSettingData, 0);

        // Writes to the server first so the local copy can carry the server's timestamp, which
        // keeps both sides' times equal afterwards. InvalidTokenException is not caught, so in
        // that case nothing is saved locally.
        try {
            timestamp = SetSettingServer(category, settingName, encodedData);
            SetSettingLocal(category, settingName, encodedData, timestamp);
        } catch (CopException e) {
            SetSettingLocal(category, settingName, encodedData, timestamp);
            throw e;
        }
    }

    /**
     * Converts the bytes with the platform default charset; a missing setting stays null.
     */
    public static String GetSettingAsString(String category, String settingName) throws CopException, InvalidTokenException {
        byte[] bytes = GetSettingAsBytes(category, settingName);
        return bytes == null ? null : new String(bytes);
    }

    /**
     * Returns 0 both when the setting is missing and when its text is not an integer, so those
     * cases look the same as a stored 0.
     */
    public static int GetSettingAsInt(String category, String settingName) throws CopException, InvalidTokenException {
        int result = 0;
        String str = GetSettingAsString(category, settingName);
        if (str != null) {
            try {
                result = Integer.parseInt(str);
            } catch (Exception e) {
                Logger.e(TAG, "Failed to convert " + str + " to an int", e);
            }
        }
        return result;
    }

    /**
     * Null when neither a server nor a local copy exists; otherwise the Base64 text is decoded
     * with default flags.
     */
    public static byte[] GetSettingAsBytes(String category, String settingName) throws CopException, InvalidTokenException {
        String encodedData = GetRawSetting(category, settingName);
        return encodedData == null ? null : Base64.decode(encodedData, 0);
    }

    public static List<Setting> GetSettingList(String category, String settingName) throws CopException, InvalidTokenException {
        List<Setting> settingList;
        SettingListRequest request = new SettingListRequest(Authentication.getIntance().GetCurrentUser(), category, settingName);
        if (!request.Execute()) {
            // The GET_SETTING_LIST_FAILED error is read as "nothing stored" and yields an empty
            // list; any other error throws.
            if (request.GetResponse().GetFirstError() != CopException.CopError.GET_SETTING_LIST_FAILED.GetErrorCode()) {
                if (request.GetResponse().IsTokenValid())
                    throw new CopException(request.GetResponse());
                else
                    throw new InvalidTokenException();
            } else {
                settingList = new ArrayList<Setting>();
            }
        } else {
            settingList = request.GetResponse().GetSettings();
        }
        return settingList;
    }

    /**
     * Unlike GetRawSetting, any failure with a valid token falls back to the local copy instead of
     * throwing, and the result records whether the data is LOCAL or SERVER. Returns null when
     * nothing is available.
     */
    public static SettingData GetSettingNew(String category, String settingName) throws InvalidTokenException {
        SettingData settingData = null;

        GetSettingRequest request = new GetSettingRequest(Authentication.getIntance().GetCurrentUser(), category, settingName);
        if (!request.Execute()) {
            if (!request.GetResponse().IsTokenValid()) {
                throw new InvalidTokenException();
            }

            Logger.i(TAG, "Server setting not found");
            String localSetting = GetSettingLocal(category, settingName);
            if (localSetting != null) {
                settingData = new SettingData(localSetting, SettingData.SettingSource.LOCAL);
            }
        } else {
            // A missing local timestamp reads as 0. Example: local 1500 against server 1200 picks
            // the local value and re-uploads it; local 1200 against server 1500 caches the server
            // value locally under 1500.
            long localTS = GetLocalTime(category, settingName);
            long serverTS = request.GetResponse().GetTimestamp();
            Logger.i(TAG, "Local time: " + localTS + "  Server time:" + serverTS);
            if (localTS > serverTS) {
                Logger.i(TAG, "Local setting is newer");
                String localSetting = GetSettingLocal(category, settingName);
                try {
                    // An upload failure is only logged, and the local value is still returned.
                    SetSettingServer(category, settingName, localSetting);
                } catch (Exception e) {
                    Logger.e(TAG, "Failed to update server with new setting.", e);
                }
                settingData = new SettingData(localSetting, SettingData.SettingSource.LOCAL);
            } else if (localTS < serverTS) {
                Logger.i(TAG, "Server setting is newer");
                byte[] rawSettingBytes = request.GetResponse().GetData();
                // When the server sends no data, settingData stays null, and the local copy is not
                // consulted in this branch.
                if (rawSettingBytes == null) {
                    Logger.e(TAG, "Failed to retrieve setting data from server");
                } else {
                    String rawSetting = new String(rawSettingBytes);
                    SetSettingLocal(category, settingName, rawSetting, request.GetResponse().GetTimestamp());
                    settingData = new SettingData(rawSetting, SettingData.SettingSource.SERVER);
                }
            } else {
                // Equal timestamps return the local copy without writing to either side.
                Logger.i(TAG, "Settings are the same; using local setting.");
                String localSetting = GetSettingLocal(category, settingName);
                settingData = new SettingData(localSetting, SettingData.SettingSource.LOCAL);
            }
        }


        return settingData;
    }

    /**
     * Loops only to retry after a successful token refresh. Each pass removes the local keys
     * before calling the server, so the local copy is gone even if the server call then throws.
     */
    public static void DeleteSetting(String category, String settingName) throws CopException, InvalidTokenException {
        do {
            DeleteSettingLocal(category, settingName);

            DeleteSettingRequest request = new DeleteSettingRequest(Authentication.getIntance().GetCurrentUser(), category, settingName);
            if (!request.Execute()) {
                if (request.GetResponse().IsTokenValid()) {
                    if (request.GetResponse().GetFirstError() != CopException.CopError.GET_SETTING_FAILED.GetErrorCode()) {
                        throw new CopException(request.GetResponse());
                    } else {
                        // setting not on the server; nothing left to delete
                        return;
                    }
                } else {
                    // token expired: refresh and retry
                    if (SynapseSDK.GetInstance().RefreshToken() != RefreshTokenResponse.SUCCESS) {
                        throw new InvalidTokenException();
                    }
                }
            } else {
                // we've succeeded here
                return;
            }
        } while (true);
    }

    /**
     * Uses the same timestamp comparison as GetSettingNew, with two differences. Equal timestamps
     * count as server-newer here, so the server value is saved locally again. Any failure other
     * than GET_SETTING_FAILED throws instead of falling back to the local copy.
     */
    private static String GetRawSetting(String category, String settingName) throws CopException, InvalidTokenException {
        String encodedData;

        GetSettingRequest request = new GetSettingRequest(Authentication.getIntance().GetCurrentUser(), category, settingName);
        if (!request.Execute()) {
            if (request.GetResponse().GetFirstError() != CopException.CopError.GET_SETTING_FAILED.GetErrorCode()) {
                if (request.GetResponse().IsTokenValid())
                    throw new CopException(request.GetResponse());
                else
                    throw new InvalidTokenException();
            } else {
                Logger.i(TAG, "Server setting not found");
                encodedData = GetSettingLocal(category, settingName);
            }
        } else if (IsLocalNewer(category, settingName, request.GetResponse().GetTimestamp())) {
            Logger.i(TAG, "Local setting is newer");
            encodedData = GetSettingLocal(category, settingName);
            try {
                SetSettingServer(category, settingName, encodedData);
            } catch (Exception e) {
                Logger.e(TAG, "Failed to update server with new setting.", e);
            }
        } else {
            Logger.i(TAG, "Server setting is newer");
            byte[] rawData = request.GetResponse().GetData();
            // If the server sends no data, this falls back to whatever is cached locally.
            if (rawData == null) {
                Logger.e(TAG, "Failed to retrieve setting data from server");
                encodedData = GetSettingLocal(category, settingName);
            } else {
                String response = new String(rawData);

                // Caches the server value under the server's timestamp, so the next read finds
                // equal times.
                SetSettingLocal(category, settingName, response, request.GetResponse().GetTimestamp());

                encodedData = response;
            }
        }

        return encodedData;
    }

    /**
     * Requires a current user. The username names the preferences file, so each user's local
     * settings are kept apart.
     */
    private static String GetSettingLocal(String category, String settingName) {
        Context context = SynapseSDK.AppContext;
        String keyData = category + settingName + ".DATA";
        String user = Authentication.getIntance().GetCurrentUser().GetUsername();
        SharedPreferences data = context.getSharedPreferences(user, Context.MODE_PRIVATE);
        String encodedData = data.getString(keyData, null);
        return encodedData;
    }

    /**
     * Data and timestamp are written in one editor commit, so both keys change together.
     */
    private static void SetSettingLocal(String category, String settingName, String encodedData, long timestamp) {
        Context context = SynapseSDK.AppContext;
        String keyData = category + settingName + ".DATA";
        String keyTime = category + settingName + ".TIME";
        SharedPreferences.Editor editor = context.getSharedPreferences(Authentication.getIntance().GetCurrentUser().GetUsername(), Context.MODE_PRIVATE).edit();
        editor.putString(keyData, encodedData);
        editor.putLong(keyTime, timestamp);
        editor.commit();
    }

    /**
     * Returns the timestamp from the server's request status, which SetSetting stores alongside
     * the local copy.
     */
    private static long SetSettingServer(String category, String settingName, String encodedData) throws CopException, InvalidTokenException {
        PutSettingRequest request = new PutSettingRequest(Authentication.getIntance().GetCurrentUser(), category, settingName, encodedData);
        if (!request.Execute()) {
            if (request.GetResponse().IsTokenValid())
                throw new CopException(request.GetResponse());
            else
                throw new InvalidTokenException();
        }
        return request.GetResponse().GetRequestStatus().Timestamp;
    }

    private static void DeleteSettingLocal(String category, String settingName) {
        Context context = SynapseSDK.AppContext;
        String keyData = category + settingName + ".DATA";
        String keyTime = category + settingName + ".TIME";
        SharedPreferences.Editor editor = context.getSharedPreferences(Authentication.getIntance().GetCurrentUser().GetUsername(), Context.MODE_PRIVATE).edit();
        editor.remove(keyData);
        editor.remove(keyTime);
        editor.commit();
    }

    /**
     * The comparison is strictly greater-than. Equal timestamps, a missing local time (read as 0)
     * or any exception all give false, which sends the caller to the server copy.
     */
    private static boolean IsLocalNewer(String category, String settingName, long serverTimestamp) {
        boolean isNewer = false;
        try {
            Context context = SynapseSDK.AppContext;
            String keyTime = category + settingName + ".TIME";
            String user = Authentication.getIntance().GetCurrentUser().GetUsername();
            SharedPreferences data = context.getSharedPreferences(user, Context.MODE_PRIVATE);
            long localTimestamp = data.getLong(keyTime, 0);
            Logger.i(TAG, "Local time: " + localTimestamp + "  Server time:" + serverTimestamp);
            isNewer = localTimestamp > serverTimestamp;
        } catch (Exception e) {
            Logger.e(TAG, "IsLocalNewer Failed", e);
        }
        return isNewer;

    }

    /**
     * Returns 0 when no time is stored or the lookup throws, so a server copy with any positive
     * timestamp counts as newer.
     */
    private static long GetLocalTime(String category, String settingName) {
        long localTimestamp = 0;
        try {
            Context context = SynapseSDK.AppContext;
            String keyTime = category + settingName + ".TIME";
            String user = Authentication.getIntance().GetCurrentUser().GetUsername();
            SharedPreferences data = context.getSharedPreferences(user, Context.MODE_PRIVATE);
            localTimestamp = data.getLong(keyTime, 0);
        } catch (Exception e) {
            Logger.e(TAG, "IsSameTime Failed", e);
        }
        return localTimestamp;
    }

}
