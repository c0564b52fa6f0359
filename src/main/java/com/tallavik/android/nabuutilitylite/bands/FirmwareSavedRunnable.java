/*
 * UI-thread counterpart of FirmwareFoundRunnable. It hides the warning icon, marks the current
 * device as on the latest version and saves the paired-device list so the flag persists.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

import com.tallavik.android.nabuutility.models.AppSingleton;

final class FirmwareSavedRunnable implements Runnable
{
    final FirmwareModuleListener outer;

    FirmwareSavedRunnable(FirmwareModuleListener outer)
    {
        this.outer = outer;
    }

    @Override
    public final void run()
    {
        outer.outer.warningImage.setVisibility(View.GONE);
        AppSingleton.getInstance().getCurrentDevice(outer.outer.getActivity()).isLatestVersion = true;
        AppSingleton.getInstance().savePairedDevices(outer.outer.getActivity());
    }
}
