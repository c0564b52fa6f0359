/*
 * Receives FirmwareChecker results for DeviceDetailFragment and passes them to the UI thread. A
 * found module shows the update warning and marks the device outdated. A saved module hides the
 * warning and marks the device current.
 */
package com.tallavik.android.nabuutilitylite.bands;

import com.tallavik.android.nabuutility.network.ModuleListener;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.xml.models.Module;

final class FirmwareModuleListener implements ModuleListener
{
    final DeviceDetailFragment outer;

    FirmwareModuleListener(DeviceDetailFragment outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onModuleFound(Module module)
    {
        // Skips the update when the fragment is detached or no current device exists, since the
        // runnables dereference both the activity and the current device.
        if (outer.getActivity() != null && AppSingleton.getInstance().haveCurrentDevice(outer.getActivity()))
            outer.getActivity().runOnUiThread(new FirmwareFoundRunnable(this));
    }

    @Override
    public final void onModuleSaved(Module module)
    {
        if (outer.getActivity() != null && AppSingleton.getInstance().haveCurrentDevice(outer.getActivity()))
            outer.getActivity().runOnUiThread(new FirmwareSavedRunnable(this));
    }

    /**
     * Errors are ignored, and the warning icon keeps its current state.
     */
    @Override
    public final void onError2(String error)
    {
        // Do nothing...
    }
}
