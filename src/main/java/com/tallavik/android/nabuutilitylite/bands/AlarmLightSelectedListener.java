/*
 * Commits the alarm light chosen in the picker: it updates the fragment's alarm row, writes the
 * value into the shared settings, saves them and asks the callback to apply the Alarm_LED setting.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutilitylite.dialog.OnConfirmListener;

final class AlarmLightSelectedListener implements OnConfirmListener {
    final AlarmClickListener parent;

    AlarmLightSelectedListener(AlarmClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onConfirm(int which) {
        // The last picker entry is the off string resource, so it is never handed to
        // setImageResource; choosing it shows the off text instead.
        if (which != parent.fragment.lightColors.length - 1) {
            parent.fragment.alarmImage.setImageResource(parent.fragment.lightColors[which]);
            parent.fragment.alarmOffText.setVisibility(View.GONE);
            parent.fragment.alarmImage.setVisibility(View.VISIBLE);
        } else {
            parent.fragment.alarmOffText.setVisibility(View.VISIBLE);
            parent.fragment.alarmImage.setVisibility(View.GONE);
        }
        // Reverses the click listener's mapping, e.g. index 0 (red) stores 1 and index 3 (off)
        // stores 0.
        if (which == 2) {
            parent.fragment.settings.AlarmLight = 3;
        } else if (which == 1) {
            parent.fragment.settings.AlarmLight = 2;
        } else if (which == 0) {
            parent.fragment.settings.AlarmLight = 1;
        } else if (which == 3) {
            parent.fragment.settings.AlarmLight = 0;
        }
        NabuUtility.saveBandSettings(parent.fragment.getActivity(), parent.fragment.settings);
        parent.fragment.callback.applySettings(BandSettingsFactory.SettingType.Alarm_LED);
    }
}
