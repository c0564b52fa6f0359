/*
 * Opens the alarm light picker from the alarm row, preselecting the stored colour and wiring a
 * preview listener and a save listener into the dialog.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutilitylite.R;
import com.tallavik.android.nabuutilitylite.dialog.ImagePickerDialog;

final class AlarmClickListener implements View.OnClickListener {
    final NotificationSettingsFragment fragment;

    AlarmClickListener(NotificationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View i) {
        // Stored 0 means off and 1 to 3 the colours, but the picker lists colours first and off
        // last, so stored 0 maps to index 3; unknown values fall back to index 0.
        int currentLight;
        int value = fragment.settings.AlarmLight;
        if (value == 0) {
            currentLight = 3;
        } else if (value == 1) {
            currentLight = 0;
        } else if (value == 2) {
            currentLight = 1;
        } else if (value == 3) {
            currentLight = 2;
        } else {
            currentLight = 0;
        }
        fragment.getString(R.string.alarms);
        android.app.Dialog dialog = new ImagePickerDialog().createDialog(fragment.getActivity(), fragment.lightColors, currentLight, new AlarmLightTestListener(this), new AlarmLightSelectedListener(this));
        dialog.show();
        fragment.callback.testSettings(fragment.settings, BandSettingsFactory.SettingType.TEST_Alarm_LED);
    }
}
