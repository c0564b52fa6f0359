/*
 * Shows a single-choice brightness dialog over the fragment's labels, with
 * BrightnessChoiceListener handling the pick.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.AlertDialog;
import android.view.View;

import com.tallavik.android.nabuutilitylite.R;

final class BrightnessClickListener implements View.OnClickListener {
    final NotificationSettingsFragment fragment;

    BrightnessClickListener(NotificationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.RazerTheme_NoBackgroundColor);
        int value = fragment.settings.Brightness;
        // Stored 3 (high) preselects index 0 and stored 1 (low) index 2; any other stored value
        // leaves index 0 preselected.
        int selectedIndex = 0;
        if (value == 1) {
            selectedIndex = 2;
        } else if (value == 2) {
            selectedIndex = 1;
        } else if (value == 3) {
            selectedIndex = 0;
        }
        // Each dialog gets a fresh choice listener that reaches the fragment through this
        // listener.
        builder.setSingleChoiceItems(fragment.brightnessLabels, selectedIndex, new BrightnessChoiceListener(this));
        builder.show();
    }
}
