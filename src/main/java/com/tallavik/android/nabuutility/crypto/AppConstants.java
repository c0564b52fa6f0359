/*
 * Holds the app's settings as public static fields, filled by loadConfig from a properties asset.
 * Until loadConfig runs, every field except utilityPackageName is null, so code that reads them
 * earlier sees null. A failed read logs the error and leaves every field untouched. A successful
 * read overwrites each field from its key, and serverBaseUrl is normalised so it can take a path
 * directly.
 */
package com.tallavik.android.nabuutility.crypto;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * App settings read from an asset file by loadConfig, which NabuApplication.onCreate runs first.
 */
public final class AppConstants {

    /**
     * Holds its value before loadConfig runs, since the content providers build their authorities
     * from it when Android creates them, before Application.onCreate.
     */
    public static String utilityPackageName = "com.tallavik.android.nabuutility";
    public static String apiBaseUrl;
    public static String uploadAction;
    public static String uploadUrl;
    public static String productUrl;
    public static String nabuModel;
    public static String appName;
    public static String synapseServiceName;
    public static String bandListExtra;
    public static String selectedBandExtra;
    public static String baiduApiKey;
    public static String wechatAppId;
    /**
     * Base URL (scheme, host and port) of the servers to use instead of the hosts written in the
     * code; null when the setting is empty.
     */
    public static String serverBaseUrl;

    private AppConstants() {
    }

    /**
     * Properties.load reads the standard .properties format in ISO 8859-1, and fileName is a path
     * inside the app's assets.
     */
    public static void loadConfig(Context context, String fileName) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            properties.load(in);
        } catch (IOException e) {
            Logger2.logLongError("AppConstants", "Cannot read " + fileName + ": " + e.getMessage());
            // Returning here skips every assignment below, so the fields keep whatever values they
            // had.
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only utilityPackageName falls back to its current value. Every other key missing from
        // the file sets its field to null, even if an earlier load had filled it.
        utilityPackageName = properties.getProperty("utilityPackageName", utilityPackageName);
        apiBaseUrl = properties.getProperty("apiBaseUrl");
        uploadAction = properties.getProperty("uploadAction");
        uploadUrl = properties.getProperty("uploadUrl");
        productUrl = properties.getProperty("productUrl");
        nabuModel = properties.getProperty("nabuModel");
        appName = properties.getProperty("appName");
        synapseServiceName = properties.getProperty("synapseServiceName");
        bandListExtra = properties.getProperty("bandListExtra");
        selectedBandExtra = properties.getProperty("selectedBandExtra");
        baiduApiKey = properties.getProperty("baiduApiKey");
        wechatAppId = properties.getProperty("wechatAppId");
        String server = properties.getProperty("server_base_url");
        // Blanks at both ends and all trailing slashes are removed, e.g. " host:8080// " gives
        // "host:8080". A value made only of blanks passes the empty check and becomes an empty
        // string.
        serverBaseUrl = TextUtils.isEmpty(server) ? null : server.trim().replaceAll("/+$", "");
    }
}
