/*
 * Reacts to the do-not-disturb switch: when allowed, it stores the new state, updates the status
 * text, saves the settings, tells the callback and shows a DND notification for the current
 * device's MAC address.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.widget.CompoundButton;

import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutilitylite.R;

final class DndSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final NotificationSettingsFragment fragment;

    DndSwitchListener(NotificationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton vButton, boolean vOn) {
        // refreshState turns the flag off while it sets the switch from stored settings, so that
        // programmatic change is not saved back or announced.
        if (fragment.suppressSwitchEvents) {
            this.fragment.settings.DND = vOn ? 1 : 0;
            if (vOn) {
                fragment.dndStatus.setText(R.string.notification_are_block);
            } else {
                fragment.dndStatus.setText(R.string.notification_are_not_blocked);
            }
            NabuUtility.saveBandSettings(fragment.getActivity(), fragment.settings);
            fragment.callback.onSettingsChanged();
            NabuUtility.showDndNotification(fragment.getActivity(), AppSingleton.getInstance().getCurrentDeviceMacAddress(fragment.getActivity()), vOn);
        }
    }
}
