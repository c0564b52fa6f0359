/*
 * Event object carrying a network connection state code. STATE_DISCONNECTED and STATE_CONNECTED
 * name the two codes, but any int passed in is stored.
 */
package com.tallavik.android.ble.events.app;

public class NetworkConnectionStateChangedEvent {

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    int mState = STATE_DISCONNECTED;


    public NetworkConnectionStateChangedEvent(int state) {
        mState = state;
    }

    public int getState() {
        return mState;

    }

}
