/*
 * Opens the incoming call light picker from its row with the stored colour preselected, a preview
 * listener and a save listener, then tests the current settings.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutilitylite.R;
import com.tallavik.android.nabuutilitylite.dialog.ImagePickerDialog;

final class IncomingCallClickListener implements View.OnClickListener {
    final NotificationSettingsFragment fragment;

    IncomingCallClickListener(NotificationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View i) {
        // Off is stored as 0 but listed last, so stored 0 selects index 3 and stored 2 selects
        // index 1; unknown values select 0.
        int currentLight;
        int value = fragment.settings.IncomingCallLight;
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
        // Same order as the fragment's lightColors; the selected listener receives this array so
        // its indexes match the dialog's.
        int[] lightImages = new int[]{R.drawable.dot_red_2x, R.drawable.dot_green_2x, R.drawable.dot_blue_2x, R.string.off};
        fragment.getString(R.string.incoming_call);
        android.app.Dialog dialog = new ImagePickerDialog().createDialog(fragment.getActivity(), lightImages, currentLight, new IncomingCallLightTestListener(this), new IncomingCallLightSelectedListener(this,lightImages));
        dialog.show();
        fragment.callback.testSettings(fragment.settings, BandSettingsFactory.SettingType.TEST_IncomingCall_LED);
    }
}
