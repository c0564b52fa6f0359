/*
 * Passes a tap on the firmware update button to the host activity's onAction through the
 * fragment's listener field.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

final class UpdateClickListener implements View.OnClickListener {
    final FirmwareDetailsFragment owner;

    UpdateClickListener(FirmwareDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onAction();
    }
}
