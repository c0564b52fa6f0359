/*
 * Shows a single-choice vibration dialog over the fragment's four labels, preselecting the stored
 * level, and passes picks to VibrationChoiceListener.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.AlertDialog;
import android.view.View;

import com.tallavik.android.nabuutilitylite.R;

final class VibrationClickListener implements View.OnClickListener {
    final NotificationSettingsFragment fragment;

    VibrationClickListener(NotificationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Uses the same dialog theme as the brightness picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.RazerTheme_NoBackgroundColor);
        int value = fragment.settings.Vibration;
        // The dialog lists the levels from high to low, the reverse of the stored values
        int selectedIndex = 0;
        // For example, stored 1 (low) preselects index 2; a value outside 0 to 3 leaves index 0.
        if (value == 0) {
            selectedIndex = 3;
        } else if (value == 1) {
            selectedIndex = 2;
        } else if (value == 2) {
            selectedIndex = 1;
        } else if (value == 3) {
            selectedIndex = 0;
        }
        builder.setSingleChoiceItems(fragment.vibrationLabels, selectedIndex, new VibrationChoiceListener(this));
        builder.show();
    }
}
