/*
 * Opens the notification light picker from its row with the stored colour preselected, a preview
 * listener and a save listener, then tests the current settings.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutilitylite.R;
import com.tallavik.android.nabuutilitylite.dialog.ImagePickerDialog;

final class NotificationClickListener implements View.OnClickListener {
    final NotificationSettingsFragment fragment;

    NotificationClickListener(NotificationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View i) {
        // Off is stored as 0 but listed last, so stored 0 selects index 3 and stored 1 to 3 select
        // 0 to 2; other values select 0.
        int currentLight;
        int value = fragment.settings.NotificationLight;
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
        // A fresh array per click in lightColors order, shared with the selected listener so its
        // indexes match.
        int[] lightImages = new int[]{R.drawable.dot_red_2x, R.drawable.dot_green_2x, R.drawable.dot_blue_2x, R.string.off};
        fragment.getString(R.string.notifications);
        android.app.Dialog dialog = new ImagePickerDialog().createDialog(fragment.getActivity(), lightImages, currentLight, new NotificationLightTestListener(this), new NotificationLightSelectedListener(this, lightImages));
        dialog.show();
        fragment.callback.testSettings(fragment.settings, BandSettingsFactory.SettingType.TEST_Notification_LED);
    }
}
