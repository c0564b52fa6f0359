/*
 * Starts a firmware update through the host activity's DeviceDetailCallbacks when the firmware row
 * is tapped. The fragment enables that row in updateConnectionState when the band is connected
 * outside emulator mode.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.models.AppSingleton;

final class UpdateFirmwareClickListener implements View.OnClickListener
{
    final DeviceDetailFragment outer;

    UpdateFirmwareClickListener(DeviceDetailFragment outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onClick(View v)
    {
        DeviceDetailCallbacks callbacks = outer.callbacks;
        AppSingleton.getInstance().getCurrentDevice(outer.getActivity());
        callbacks.startFirmwareUpdate();
    }
}
