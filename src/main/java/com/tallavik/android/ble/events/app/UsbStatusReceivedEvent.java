/*
 * Event object that decodes a two-byte USB status payload into a connected flag and a battery
 * level.
 */
package com.tallavik.android.ble.events.app;

public class UsbStatusReceivedEvent {
    boolean isConnected;
    int batteryLevel;
    public UsbStatusReceivedEvent(byte[] data){
        isConnected = false;
        batteryLevel = 0;
        // Any length other than 2 keeps the defaults, false and 0. A first byte of 1 means
        // connected, and the second byte becomes the level. A null array throws
        // NullPointerException.
        if(data.length == 2){
            isConnected = (data[0] == 1) ? true: false;
            batteryLevel = data[1];
        }
    }

    public boolean isConnected(){
        return isConnected;
    }

    public int getBatteryLevel(){
        return batteryLevel;
    }

}
