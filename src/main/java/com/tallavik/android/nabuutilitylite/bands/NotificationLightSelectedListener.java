/*
 * Commits the notification light chosen in the picker: it shows the chosen dot or the off text in
 * the row, stores the value in the shared settings, saves them and asks the callback to apply the
 * Notification_LED setting.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutilitylite.dialog.OnConfirmListener;

final class NotificationLightSelectedListener implements OnConfirmListener {
    final NotificationClickListener parent;

    /**
     * The array the dialog was built from, so the confirmed index points at the same resource the
     * user saw.
     */
    final int[] lightColors;

    NotificationLightSelectedListener(NotificationClickListener parent, int[] lightColors) {
        this.parent = parent;
        this.lightColors = lightColors;
    }

    @Override
    public final void onConfirm(int which) {
        // The last entry is the off string id rather than a drawable, so for it only the off text
        // is shown.
        if(which != (lightColors.length) - 1) {
            parent.fragment.notificationImage.setImageResource(lightColors[which]);
            parent.fragment.notificationOffText.setVisibility(View.GONE);
            parent.fragment.notificationImage.setVisibility(View.VISIBLE);
        } else {
            parent.fragment.notificationOffText.setVisibility(View.VISIBLE);
            parent.fragment.notificationImage.setVisibility(View.GONE);
        }
        // For example, index 1 (green) stores 2 and index 3 stores 0.
        if (which == 2) {
            parent.fragment.settings.NotificationLight = 3;
        } else if (which == 1) {
            parent.fragment.settings.NotificationLight = 2;
        } else if (which == 0) {
            parent.fragment.settings.NotificationLight = 1;
        } else if (which == 3) {
            parent.fragment.settings.NotificationLight = 0;
        }
        NabuUtility.saveBandSettings(parent.fragment.getActivity(), parent.fragment.settings);
        parent.fragment.callback.applySettings(BandSettingsFactory.SettingType.Notification_LED);
    }
}
