/*
 * Checks that the app's receivers turn system broadcasts into bus events. A subscriber collects
 * the states carried by Bluetooth and network events, three broadcasts are sent through the
 * application, and the main looper is idled so that receivers and bus deliveries run before the
 * lists are compared.
 */
package com.tallavik.android.nabuutility.broadcastreceivers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.squareup.otto.Subscribe;
import com.tallavik.android.ble.BleEventBus;
import com.tallavik.android.ble.events.app.BluetoothStateChangedEvent;
import com.tallavik.android.ble.events.app.NetworkConnectionStateChangedEvent;
import com.tallavik.android.nabuutility.models.ProcessState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The system's Bluetooth and connectivity broadcasts reach the screens' bus subscribers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateReceiversTest {

    @Test
    public void adapterAndConnectivityChangesArePostedToTheBus() {
        final List<Integer> bluetooth = new ArrayList<>();
        final List<Integer> network = new ArrayList<>();
        // Otto finds both @Subscribe methods by their event types, so one object takes both kinds
        // of event even though the methods share a name.
        Object screen = new Object() {
            @Subscribe public void on(BluetoothStateChangedEvent e) { bluetooth.add(e.getState()); }
            @Subscribe public void on(NetworkConnectionStateChangedEvent e) { network.add(e.getState()); }
        };
        ProcessState.reset();
        BleEventBus.getInstance().register(screen);
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
            // A broadcast flagged with EXTRA_NO_CONNECTIVITY gives STATE_DISCONNECTED; the next
            // one, without the extra, gives STATE_CONNECTED, as the expected list below shows.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Nothing reaches the lists until here, and they fill in broadcast order.
            ShadowLooper.idleMainLooper();
            assertEquals(List.of(BluetoothAdapter.STATE_OFF), bluetooth);
            assertEquals(List.of(NetworkConnectionStateChangedEvent.STATE_DISCONNECTED, NetworkConnectionStateChangedEvent.STATE_CONNECTED), network);
        } finally {
            BleEventBus.getInstance().unregister(screen);
        }
    }
}
