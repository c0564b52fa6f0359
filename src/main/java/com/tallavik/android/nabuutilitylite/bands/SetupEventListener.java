/*
 * Lets PairingFragment pass the bands from a finished scan to its host activity.
 */
package com.tallavik.android.nabuutilitylite.bands;

import com.tallavik.android.nabuutility.models.Device;

import java.util.List;

/**
 * Implemented by the setup activity: receives the bands a scan found.
 */
public interface SetupEventListener
{
    void showDeviceList(List<Device> devices);
}
