/*
 * Runs on the UI thread when the firmware check finds a module. It shows the detail screen's
 * warning icon and marks the current device as not on the latest version.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.models.AppSingleton;

final class FirmwareFoundRunnable implements Runnable
{
    final FirmwareModuleListener outer;

    FirmwareFoundRunnable(FirmwareModuleListener outer)
    {
        this.outer = outer;
    }

    @Override
    public final void run()
    {
        outer.outer.warningImage.setVisibility(View.VISIBLE);
        AppSingleton.getInstance().getCurrentDevice(outer.outer.getActivity()).isLatestVersion = false;
        // Saving the paired devices persists the changed isLatestVersion flag.
        AppSingleton.getInstance().savePairedDevices(outer.outer.getActivity());
    }
}
