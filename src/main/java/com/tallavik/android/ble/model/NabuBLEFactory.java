/*
 * Process-wide registry that maps device address strings to IBLEDevice connections. getInstance
 * lazily creates the single instance. addDevice builds a NabuBLE for an address it has not seen
 * and otherwise returns the existing entry, while putDevice replaces whatever was registered.
 * removeDevice and clearAllDevices call closeConnection on registered devices, catching and
 * printing any exception.
 */
package com.tallavik.android.ble.model;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tallavik.android.ble.utility.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class NabuBLEFactory {
    private static final String TAG = NabuBLEFactory.class.getSimpleName();

    private static NabuBLEFactory instance = null;
    private ConcurrentHashMap<String, IBLEDevice> deviceMap = new ConcurrentHashMap<>(1);

    /**
     * new Handler() binds to the Looper of the thread that constructs the factory. The first
     * getInstance call must therefore run on a thread with a Looper, such as the main thread, or
     * construction throws.
     */
    final Handler mHandler = new Handler();

    protected NabuBLEFactory() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static NabuBLEFactory getInstance() {
        if (instance == null) {
            instance = new NabuBLEFactory();
        }

        return instance;
    }

    public IBLEDevice putDevice(String address, IBLEDevice device) {
        Logger.e(TAG, "device added = " + address);
        // Returns the device previously mapped to this address, or null if there was none. The
        // replaced device is not closed here.
        return deviceMap.put(address, device);
    }

    public IBLEDevice getDevice(String address) {
        return deviceMap.get(address);
    }

    public boolean contains(String address) {
        return deviceMap.containsKey(address);
    }

    public void removeDevice(String address) {
        try
        {
            // A null or empty address is only logged, and nothing is closed.
            if (deviceMap != null && !TextUtils.isEmpty(address))
            {
                Logger.e(TAG, "device removed = " + address);
                IBLEDevice device = deviceMap.get(address);
                if (device != null) {
                    try {
                        // Closing is best-effort: a failure is printed and does not propagate, so
                        // clearAllDevices goes on to the next key.
                        device.closeConnection();
                        System.gc();
                    } catch (Exception e) {
                        System.gc();
                        e.printStackTrace();
                    }
                }
            } else
            {
                Logger.e(TAG, "devicemap is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAllDevices() {
        Logger.e(TAG, "device map cleared");
        // The ConcurrentHashMap key set is weakly consistent, so entries added or removed during
        // the loop do not throw ConcurrentModificationException.
        for (String key : deviceMap.keySet()) {
            removeDevice(key);
        }
    }

    /**
     * Constructs a NabuBLE only for an address not yet mapped. A second call with the same address
     * returns the first instance and ignores the new context.
     */
    public IBLEDevice addDevice(Context context, String address) {
        if (!deviceMap.containsKey(address)) {
            deviceMap.put(address, new NabuBLE(context, address));
        }
        return deviceMap.get(address);
    }
}
