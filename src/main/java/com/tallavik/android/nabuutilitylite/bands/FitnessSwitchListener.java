/*
 * Saves the fitness tracking switch state into the detail fragment's band settings for its device,
 * then tells the host activity which band address changed.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.widget.CompoundButton;

import com.tallavik.android.nabuutility.crypto.NabuUtility;

final class FitnessSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    final DeviceDetailFragment outer;

    FitnessSwitchListener(DeviceDetailFragment outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean isChecked)
    {
        // Ignored while onResume sets the switch from stored settings.
        if (outer.listenerEnabled)
        {
            // Checked stores 1 and unchecked stores 0, matching how onResume reads the value back.
            outer.bandSettings.FitnessDataTracking = (isChecked) ? 1 : 0;

            if (outer.getActivity() != null)
            {
                NabuUtility.saveBandSettingsForDevice(outer.getActivity(), outer.device.mDeviceId, outer.bandSettings);

                outer.callbacks.onFitnessTrackingChanged(outer.device.mAddress);
            }
        }
    }
}
