/*
 * Handles a pick in the brightness list: it stores the level, shows its label, closes the dialog,
 * saves the settings and asks the callback to apply the LED setting.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.content.DialogInterface;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;

final class BrightnessChoiceListener implements DialogInterface.OnClickListener {
    final BrightnessClickListener parent;

    BrightnessChoiceListener(BrightnessClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int value = which;
        // The list runs high to low, so index 0 stores 3 and index 2 stores 1; which also indexes
        // brightnessLabels directly.
        if (value == 2) {
            parent.fragment.settings.Brightness = 1;
        } else if (value == 1) {
            parent.fragment.settings.Brightness = 2;
        } else if (value == 0) {
            parent.fragment.settings.Brightness = 3;
        }

        parent.fragment.brightnessStatus.setText(parent.fragment.brightnessLabels[which]);
        dialog.dismiss();
        NabuUtility.saveBandSettings(parent.fragment.getActivity(), parent.fragment.settings);
        parent.fragment.callback.applySettings(BandSettingsFactory.SettingType.LED);
    }
}
