/*
 * Lets the fragment and its listeners report to the hosting activity, which the fragment casts to
 * this type on attach.
 */
package com.tallavik.android.nabuutilitylite.bands;

import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;

public interface NotificationSettingsCallback {
    void onSettingsChanged();

    void testSettings(BandSettings tmpSettings, BandSettingsFactory.SettingType setting);

    void applySettings(BandSettingsFactory.SettingType setting);

    void onFragmentReady();
}
