/*
 * PairingFragment casts its host to this and calls cancelPairing when Cancel is pressed.
 */
package com.tallavik.android.nabuutilitylite.bands;

import com.tallavik.android.nabuutility.models.Device;

/**
 * Implemented by the setup activity: starts and cancels the pairing of a band.
 */
public interface SetupStepListener
{
    void startPairing(Device device);

    void cancelPairing();
}
