/*
 * Actions the device detail screen asks its host activity to perform; DeviceDetailFragment casts
 * the activity to this type in onAttach.
 */
package com.tallavik.android.nabuutilitylite.bands;

import com.tallavik.android.nabuutility.models.Device;

public interface DeviceDetailCallbacks
{
	public void startFirmwareUpdate();
	public void resetDevice();
	public void unpairDevice(Device device);
	public void requestBatteryLevel(String address);
	public void onFitnessTrackingChanged(String address);
}
