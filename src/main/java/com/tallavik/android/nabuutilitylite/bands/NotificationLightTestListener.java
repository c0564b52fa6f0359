/*
 * Previews a notification light while the user browses the picker, testing a changed copy of the
 * settings so nothing is stored until the user confirms.
 */
package com.tallavik.android.nabuutilitylite.bands;

import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutilitylite.dialog.OnItemSelectListener;

final class NotificationLightTestListener implements OnItemSelectListener {
    final NotificationClickListener parent;

    NotificationLightTestListener(NotificationClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onItemSelected(int which) {
        BandSettings tmpSettings;
        try {
            // If the clone fails, default BandSettings are tested, with only NotificationLight set
            // from the pick.
            tmpSettings = (BandSettings) parent.fragment.settings.clone();
        } catch (CloneNotSupportedException e) {
            tmpSettings = new BandSettings();
        }
        // Index 0 to 2 previews values 1 to 3 and index 3 previews 0.
        if (which == 2) {
            tmpSettings.NotificationLight = 3;
        } else if (which == 1) {
            tmpSettings.NotificationLight = 2;
        } else if (which == 0) {
            tmpSettings.NotificationLight = 1;
        } else if (which == 3) {
            tmpSettings.NotificationLight = 0;
        }
        parent.fragment.callback.testSettings(tmpSettings, BandSettingsFactory.SettingType.TEST_Notification_LED);
    }
}
