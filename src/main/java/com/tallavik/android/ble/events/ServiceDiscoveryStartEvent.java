/*
 * Bus event carrying only an int state, with no client, no address and no getter.
 */
package com.tallavik.android.ble.events;

/**
 * Service discovery was started; carries the connection state at that moment.
 */
public class ServiceDiscoveryStartEvent {
    int mState;

    public ServiceDiscoveryStartEvent(int state) {
        mState = state;
    }
}
