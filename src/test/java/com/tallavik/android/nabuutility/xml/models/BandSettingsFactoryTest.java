/*
 * Saves settings for band D1 through BandSettingsFactory, first as downloaded and then as edited,
 * and reads back both the settings and the JSON cache entry kept in NabuPrefs under the band id.
 */
package com.tallavik.android.nabuutility.xml.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.BandSettingCache;
import com.tallavik.android.nabuutility.storage.NabuPrefs;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings saved for a band; those changed on the phone are marked in the cache SynapseService uploads from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandSettingsFactoryTest {

    @Test
    public void downloadedSettingsAreStoredAndChangedOnesMarkedForUpload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BandSettings downloaded = new BandSettings();
        downloaded.Vibration = 3;
        // false marks this save as not a change made on the phone, so the cache entry for D1 stays
        // empty.
        BandSettingsFactory.getInstance().saveSettings(context, "D1", downloaded, false);
        assertEquals(3, NabuUtility.loadBandSettingsForDevice(context, "D1").Vibration);
        assertEquals("", NabuPrefs.getString2(context, "D1"));

        BandSettings edited = NabuUtility.loadBandSettingsForDevice(context, "D1");
        edited.Vibration = 0;
        // true marks a change made on the phone; the cache entry becomes JSON that Jackson reads
        // back as a BandSettingCache with settingChanged set and settingDownloaded clear.
        BandSettingsFactory.getInstance().saveSettings(context, "D1", edited, true);
        assertEquals(0, NabuUtility.loadBandSettingsForDevice(context, "D1").Vibration);
        BandSettingCache cache = new ObjectMapper().readValue(NabuPrefs.getString2(context, "D1"), BandSettingCache.class);
        assertTrue(cache.settingChanged);
        assertFalse(cache.settingDownloaded);
    }
}
