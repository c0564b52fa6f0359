/*
 * Opens ActivityFilterNotification from the filter row, starting it through the fragment with an
 * explicit intent that carries no extras.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.content.Intent;
import android.view.View;

import com.tallavik.android.nabuutilitylite.ActivityFilterNotification;

final class FilterClickListener implements View.OnClickListener {
    final NotificationSettingsFragment fragment;

    FilterClickListener(NotificationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), ActivityFilterNotification.class);
        fragment.startActivity(intent);
    }
}
