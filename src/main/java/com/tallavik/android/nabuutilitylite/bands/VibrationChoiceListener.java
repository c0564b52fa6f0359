/*
 * Handles a pick in the vibration list: it stores the level, shows the label, saves the settings,
 * tells the callback that settings changed and then closes the dialog.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.content.DialogInterface;

import com.tallavik.android.nabuutility.crypto.NabuUtility;

final class VibrationChoiceListener implements DialogInterface.OnClickListener {
    final VibrationClickListener parent;

    VibrationChoiceListener(VibrationClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int value = which;
        // Indexes run from high to off, so index 0 stores 3 and index 3 stores 0; which also
        // indexes vibrationLabels.
        if (value == 3) {
            parent.fragment.settings.Vibration = 0;
        } else if (value == 2) {
            parent.fragment.settings.Vibration = 1;
        } else if (value == 1) {
            parent.fragment.settings.Vibration = 2;
        } else if (value == 0) {
            parent.fragment.settings.Vibration = 3;
        }

        parent.fragment.vibrationStatus.setText(parent.fragment.vibrationLabels[which]);
        NabuUtility.saveBandSettings(parent.fragment.getActivity(), parent.fragment.settings);
        parent.fragment.callback.onSettingsChanged();
        dialog.dismiss();
    }
}
