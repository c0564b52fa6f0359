/*
 * Checks that bus deliveries always land on the main thread. The test subscribes itself, posts a
 * disconnect event from a worker thread and finds nothing delivered until the main looper runs; a
 * second post from the main thread is delivered at once, with no idling.
 */
package com.tallavik.android.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.tallavik.android.ble.events.app.DeviceDisconnectEvent;
import com.tallavik.android.nabuutility.models.ProcessState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The bus: an event posted on any thread reaches its subscribers on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BleEventBusTest {

    /**
     * One entry per delivered event, true when the subscriber ran on the main looper.
     */
    final List<Boolean> onMain = new ArrayList<>();

    @Subscribe
    public void onDisconnect(DeviceDisconnectEvent event) {
        onMain.add(Looper.myLooper() == Looper.getMainLooper());
    }

    @Test
    public void postFromAWorkerThreadIsDeliveredOnTheMainThread() throws Exception {
        ProcessState.reset();
        BleEventBus.getInstance().register(this);
        Thread worker = new Thread(() -> BleEventBus.getInstance().post(new DeviceDisconnectEvent("AA:BB:CC:DD:EE:01")));
        worker.start();
        worker.join();
        assertTrue(onMain.isEmpty());
        ShadowLooper.idleMainLooper();
        BleEventBus.getInstance().post(new DeviceDisconnectEvent("AA:BB:CC:DD:EE:01"));
        // Unsubscribed before the asserts, so a failing check doesn't leave this instance on the
        // bus.
        BleEventBus.getInstance().unregister(this);
        assertEquals(2, onMain.size());
        assertTrue(onMain.get(0) && onMain.get(1));
    }
}
