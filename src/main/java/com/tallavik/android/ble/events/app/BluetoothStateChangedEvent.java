/*
 * Event object holding an integer Bluetooth state code, which getState returns unchanged.
 */
package com.tallavik.android.ble.events.app;

public class BluetoothStateChangedEvent
{
    int mState;
    public BluetoothStateChangedEvent(int state)
    {
        mState = state;
    }

    public int getState()
    {
        return mState;
    }
}
