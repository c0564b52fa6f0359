/*
 * A lazily created singleton whose one job is saveSettings. The settings are always stored first.
 * Then, when they are marked changed and a device id is given, the device's cached JSON is read,
 * given settingChanged = true, and written back. A failure to read or write the cache is printed
 * and skipped, so the stored settings stay saved either way.
 */
package com.tallavik.android.nabuutility.xml.models;

import android.content.Context;
import android.text.TextUtils;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.BandSettingCache;
import com.tallavik.android.nabuutility.storage.NabuPrefs;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Saves a band's settings and keeps the per-device BandSettingCache (the JSON SynapseService
 * keeps in prefs under the device id) in step, so settings changed on the phone are uploaded the
 * next time SynapseService runs without extras.
 */
public final class BandSettingsFactory {

    /**
     * Which part of the settings a write to the band carries.
     */
    public enum SettingType {
        ALL,
        BASIC,
        CUSTOMIZED_SCREEN,
        LANGUAGE,
        SLEEP,
        RESET_FITNESS,
        SCREEN_TIME_OUT,
        GESTURE,
        LED,
        IncomingCall_LED,
        Notification_LED,
        Alarm_LED,
        TEST_IncomingCall_LED,
        TEST_Notification_LED,
        TEST_Alarm_LED,
        ALARM,
        DOUBLE_TAP,
        BLOCK_NOTIFICATION,
        USB_POWER_STATUS
    }

    private static BandSettingsFactory instance = null;

    private BandSettingsFactory() {
    }

    /**
     * Synchronized so that two threads calling at once still get a single instance.
     */
    public static synchronized BandSettingsFactory getInstance() {
        if (instance == null) {
            instance = new BandSettingsFactory();
        }
        return instance;
    }

    /**
     * Stores the settings as the device's. changed says they differ from the server's copy: the
     * device's cache is then marked settingChanged. Settings just downloaded pass false.
     */
    public final void saveSettings(Context context, String deviceId, BandSettings settings, boolean changed) {
        NabuUtility.storeBandSettings(context, deviceId, settings);
        // A null or empty device id skips the cache, since there is no prefs key to mark.
        if (changed && !TextUtils.isEmpty(deviceId)) {
            ObjectMapper mapper = new ObjectMapper();
            BandSettingCache cache = null;
            String cacheContent = NabuPrefs.getString2(context, deviceId);
            try {
                // An empty entry, or one that fails to parse, leaves cache null, so a fresh one is
                // made below; after a parse failure the old entry's other fields are not carried
                // over.
                if (!TextUtils.isEmpty(cacheContent)) {
                    cache = mapper.readValue(cacheContent, BandSettingCache.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cache == null) cache = new BandSettingCache();
            cache.settingChanged = true;
            try {
                // Only the flag is changed, and the cache is written back under the same device id
                // it was read from.
                NabuPrefs.putString(context, deviceId, mapper.writeValueAsString(cache));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
