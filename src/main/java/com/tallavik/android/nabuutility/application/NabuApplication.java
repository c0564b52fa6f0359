/*
 * Application subclass that sets up the app process in onCreate: it starts crash reporting, loads
 * "config.properties", creates and initialises the network manager, initialises the account SDK
 * with "Miso", and schedules two alarms, calling the superclass last. It also keeps a lazily
 * filled cache of Google Analytics trackers and, on termination, clears all devices from the BLE
 * factory.
 */
package com.tallavik.android.nabuutility.application;

import com.baidu.frontia.FrontiaApplication;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.resources.Strings;

import java.util.HashMap;

public class NabuApplication extends FrontiaApplication {

    /**
     * One tracker per TrackerName, filled on first request; it is read and written only inside the
     * synchronized getTracker.
     */
    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /**
     * Used only as map keys; every name gets a tracker built from the same Strings.ga_tracker
     * configuration.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    @Override
    public void onCreate() {
        Crashlytics.start(this);
        AppConstants.loadConfig(getApplicationContext(),"config.properties");
        // The instance is obtained before init is called on it, and the returned reference is
        // dropped.
        NetworkManager.getInstance();
        NetworkManager.init(this);
        SynapseAccountManager.getInstance().initSdk(getApplicationContext(), "Miso");
        NabuUtility.startAlarm(getApplicationContext());
        NabuUtility.startFitnessAlarm(getApplicationContext());
        super.onCreate();
    }


    /**
     * On the first call for a key, a tracker is built and stored; later calls return the stored
     * one. Synchronized so two threads asking for the same key at once cannot each build a
     * tracker.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = analytics.newTracker(Strings.ga_tracker);
            trackers.put(trackerId, tracker);

        }
        return trackers.get(trackerId);
    }



    @Override
    public void onLowMemory() {
        // Asks the runtime for a garbage collection before handing the callback to the superclass.
        Runtime.getRuntime().gc();
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        // Empties the BLE factory's device registry before the superclass handles termination.
        com.tallavik.android.ble.model.NabuBLEFactory.getInstance().clearAllDevices();
        super.onTerminate();
    }
}
