package com.tallavik.android.nabuutilitylite.bands;

import com.tallavik.android.nabuutility.models.Device;

/**
 * Implemented by the host activity to receive the Device tapped in DeviceListFragment.
 */
public interface DeviceSelectListener
{
	public void onDeviceSelected(Device device);
}
