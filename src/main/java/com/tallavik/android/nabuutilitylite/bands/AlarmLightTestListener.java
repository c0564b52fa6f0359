/*
 * Previews an alarm light while the user moves through the picker, sending a modified copy of the
 * settings to the callback's test path so the stored settings stay untouched until confirm.
 */
package com.tallavik.android.nabuutilitylite.bands;

import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutilitylite.dialog.OnItemSelectListener;

final class AlarmLightTestListener implements OnItemSelectListener {
    final AlarmClickListener parent;

    AlarmLightTestListener(AlarmClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onItemSelected(int which) {
        BandSettings tmpSettings;
        try {
            // If cloning fails, a default BandSettings is tested instead, so only AlarmLight
            // carries the user's value.
            tmpSettings = (BandSettings) parent.fragment.settings.clone();
        } catch (CloneNotSupportedException e) {
            tmpSettings = new BandSettings();
        }
        // Same index-to-value mapping as the selected listener.
        if (which == 2) {
            tmpSettings.AlarmLight = 3;
        } else if (which == 1) {
            tmpSettings.AlarmLight = 2;
        } else if (which == 0) {
            tmpSettings.AlarmLight = 1;
        } else if (which == 3) {
            tmpSettings.AlarmLight = 0;
        }
        parent.fragment.callback.testSettings(tmpSettings, BandSettingsFactory.SettingType.TEST_Alarm_LED);
    }
}
