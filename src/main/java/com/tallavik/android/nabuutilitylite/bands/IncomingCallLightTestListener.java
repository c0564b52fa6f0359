/*
 * Previews an incoming call light as the user moves through the picker by testing a changed copy
 * of the settings, leaving the fragment's settings as they are until a choice is confirmed.
 */
package com.tallavik.android.nabuutilitylite.bands;

import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutilitylite.dialog.OnItemSelectListener;

final class IncomingCallLightTestListener implements OnItemSelectListener {
    final IncomingCallClickListener parent;

    IncomingCallLightTestListener(IncomingCallClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onItemSelected(int which) {
        BandSettings tmpSettings;
        try {
            // A failed clone falls back to default BandSettings, so only IncomingCallLight
            // reflects the user's pick.
            tmpSettings = (BandSettings) parent.fragment.settings.clone();
        } catch (CloneNotSupportedException e) {
            tmpSettings = new BandSettings();
        }
        // Index 0 to 2 previews 1 to 3 and index 3 previews off (0).
        if (which == 2) {
            tmpSettings.IncomingCallLight = 3;
        } else if (which == 1) {
            tmpSettings.IncomingCallLight = 2;
        } else if (which == 0) {
            tmpSettings.IncomingCallLight = 1;
        } else if (which == 3) {
            tmpSettings.IncomingCallLight = 0;
        }
        parent.fragment.callback.testSettings(tmpSettings, BandSettingsFactory.SettingType.TEST_IncomingCall_LED);
    }
}
