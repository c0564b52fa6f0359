/*
 * Drives the band link end to end under Robolectric: queue items go through DeviceQueueSender, and
 * the service intents the app starts are delivered by hand while the main looper advances. Events
 * published on the shared BleEventBus are collected by an Otto subscriber into one list, and the
 * tests then look up the first event of each type. The services are built on their first intent
 * and kept for the rest of the test, so their queue and device map carry over between commands.
 * setUp resets process state and registers the listener before anything is sent, and tearDown
 * unregisters it and destroys whichever services were started.
 */
package com.tallavik.android.nabuutility.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.squareup.otto.Subscribe;
import com.tallavik.android.ble.BleEventBus;
import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.ble.events.app.AuthenticationFailedEvent;
import com.tallavik.android.ble.events.app.BatteryReadCompletedEvent;
import com.tallavik.android.ble.events.app.DeviceDisconnectEvent;
import com.tallavik.android.ble.events.app.ManufacturingDataReadCompletedEvent;
import com.tallavik.android.ble.model.DeviceQueueItem;
import com.tallavik.android.ble.queue.generator.QueueGenerator;
import com.tallavik.android.ble.queue.helpers.SettingQueueHelper;
import com.tallavik.android.ble.model.BLEReadWriteQueue;
import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.models.ProcessState;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.stubs.band.BandStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * The band link under Robolectric: DeviceQueueSender → BLEEventBusService → GattServiceLauncher →
 * the GATT service → the device object → the band stand-in, and the events back up the bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BLEEventBusServiceTest {
    /**
     * Written to the "UUID" preference in setUp before any service runs, so every test starts with
     * the same account id.
     */
    static final String ACCOUNT = "acc-7f3e2a91c4";

    Application app;
    ServiceController<BLEEventBusService> queueService;
    ServiceController<NabuGattService> gattService;
    /**
     * Every event the listener receives, in arrival order. Tests clear it between phases so
     * first() cannot find an event left over from an earlier band.
     */
    final List<Object> events = new ArrayList<>();
    /**
     * Otto dispatches by parameter type, so only these five event types are recorded and all other
     * bus traffic is ignored.
     */
    final Object listener = new Object() {
        @Subscribe public void on(AuthenticationCompletedEvent e) { events.add(e); }
        @Subscribe public void on(AuthenticationFailedEvent e) { events.add(e); }
        @Subscribe public void on(BatteryReadCompletedEvent e) { events.add(e); }
        @Subscribe public void on(ManufacturingDataReadCompletedEvent e) { events.add(e); }
        @Subscribe public void on(DeviceDisconnectEvent e) { events.add(e); }
    };

    @Before
    public void setUp() {
        // ProcessState and the bus are process-wide. Without this reset, and without the
        // unregister in tearDown, state from one test would reach the next.
        ProcessState.reset();
        app = RuntimeEnvironment.getApplication();
        // The services make Bluetooth calls that check these runtime permissions, so they are
        // granted on the shadow application first.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        NabuPrefs.putString(app, "UUID", ACCOUNT);
        // Registering before any send means no event from the first queue item can be missed.
        BleEventBus.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        BleEventBus.getInstance().unregister(listener);
        // A controller exists only if startServices saw an intent for that service. A test that
        // never reached one leaves it null.
        if (queueService != null) {
            queueService.destroy();
        }
        if (gattService != null) {
            gattService.destroy();
        }
    }

    @Test
    public void queueItemConnectsAuthenticatesSetsClockWritesSettingsAndReadsBatteryAndManufacturerData() {
        BandStandIn band = new BandStandIn("C0:FF:EE:00:00:01", "NB00000001").withBattery(87).install();

        send(QueueGenerator.getInstance().getDeviceQueueForPairing(app, band.getAddress()));
        // 4000 ms is 400 slices of 10 ms. That is enough for the connect, authentication and clock
        // write in the pairing queue to finish.
        run(4000);

        AuthenticationCompletedEvent done = first(AuthenticationCompletedEvent.class);
        assertNotNull("authentication completes", done);
        assertEquals(band.getAddress(), done.getDevice().mAddress);
        assertTrue("the band now holds the account's user key", band.hasUserKey());
        byte[] clock = band.lastWrite(NabuBLE.UUID_SETTING, 0x0C);
        assertNotNull("the clock is set", clock);
        // The clock write must carry the current epoch seconds. The 120-second margin allows for
        // the time that passes between the write and this check.
        assertTrue(Math.abs(band.getLastSyncSeconds() - System.currentTimeMillis() / 1000) < 120);

        BandSettings settings = new BandSettings();
        settings.DND = 1;
        settings.Vibration = 2;
        settings.Brightness = 3;
        DeviceQueueSender.getInstance().writeBasicSettings(app, band.getAddress(), settings);
        run(1000);
        // The expected bytes come from the same SettingQueueHelper the sender uses. The check is
        // therefore that the encoded settings reached the band unchanged, not how they are
        // encoded.
        byte[] expected = ((BLEReadWriteQueue) SettingQueueHelper.getBasicSettings(app, settings, band.getAddress())).data;
        assertArrayEquals(expected, band.lastWrite(NabuBLE.UUID_SETTING, 0x03));

        send(QueueGenerator.getInstance().getDeviceQueueForReadBatteryLevel(app, band.getAddress()));
        // Both items are queued before the looper runs, so the queue processes them one after the
        // other.
        send(QueueGenerator.getInstance().getDeviceQueueForManufacturerData(app, band.getAddress()));
        run(3000);
        BatteryReadCompletedEvent battery = first(BatteryReadCompletedEvent.class);
        assertNotNull(battery);
        assertEquals("87", battery.getPercentage());
        ManufacturingDataReadCompletedEvent manufacturer = first(ManufacturingDataReadCompletedEvent.class);
        assertNotNull(manufacturer);
        assertEquals("NB00000001", manufacturer.getDevice().mDeviceId);
        assertEquals("1.4.2", manufacturer.getDevice().mFirmwareVersion);
    }

    @Test
    public void failedAuthenticationReportsItsCodeAndRefusesCommands() {
        // The band already holds a different user key, so pairing with this account must fail.
        BandStandIn userKeyed = new BandStandIn("C0:FF:EE:00:00:02", "NB00000002").withUserKey("another account!".getBytes()).install();
        send(QueueGenerator.getInstance().getDeviceQueueForPairing(app, userKeyed.getAddress()));
        run(3000);
        AuthenticationFailedEvent failed = first(AuthenticationFailedEvent.class);
        assertNotNull(failed);
        // The two failures are told apart by code: 2 when the band holds another user key, and 1
        // further down when its factory key differs.
        assertEquals(2, failed.getErrorCode());
        assertEquals("User Authentication Failed", failed.getErrorMessage());
        assertNull(first(AuthenticationCompletedEvent.class));

        // Counting the writes first shows that the queued read never reached the band while it was
        // unauthenticated.
        int writes = userKeyed.getWrites().size();
        send(QueueGenerator.getInstance().getDeviceQueueForReadDNDAndSleepSettings(app, userKeyed.getAddress()));
        run(1000);
        assertEquals("commands wait for authentication", writes, userKeyed.getWrites().size());

        // Cleared so that first() finds this band's failure rather than the previous band's code
        // 2.
        events.clear();
        BandStandIn otherFactoryKey = new BandStandIn("C0:FF:EE:00:00:03", "NB00000003")
                .withFactoryKey("0123456789abcdef".getBytes()).install();
        send(QueueGenerator.getInstance().getDeviceQueueForPairing(app, otherFactoryKey.getAddress()));
        run(3000);
        failed = first(AuthenticationFailedEvent.class);
        assertNotNull(failed);
        assertEquals(1, failed.getErrorCode());
        // A failed factory-key authentication leaves the band without a user key.
        assertFalse(otherFactoryKey.hasUserKey());
    }

    @Test
    public void droppedFailedOrClosedConnectionClearsTheQueue() {
        BandStandIn band = new BandStandIn("C0:FF:EE:00:00:04", "NB00000004").install();
        // The three ways a link ends. Each pass reuses the same band and the services kept from
        // the earlier passes.
        String[] ways = {"dropped", "failed with 133", "closed"};
        for (int way = 0; way < ways.length; way++) {
            events.clear();
            send(QueueGenerator.getInstance().getDeviceQueueForPairing(app, band.getAddress()));
            run(4000);
            assertNotNull("authenticated before the link is " + ways[way], first(AuthenticationCompletedEvent.class));
            send(QueueGenerator.getInstance().getDeviceQueueForManufacturerData(app, band.getAddress()));
            // Only 150 ms, so the manufacturer read is still in the queue when the link ends. The
            // next assertion is the precondition for that.
            run(150);
            assertFalse(queueService.get().processingQueue.isEmpty());

            if (way == 0) {
                band.dropConnection();
            } else if (way == 1) {
                band.failConnection(133);
            } else {
                // The app's own disconnect queue item closes the link from the phone side.
                send(QueueGenerator.getInstance().getDeviceQueueForDisconnect(app, band.getAddress()));
            }
            run(1000);
            // Whichever way the link ended, the queue is emptied and the band's address is removed
            // from the service's device map.
            assertTrue("a " + ways[way] + " link empties the queue", queueService.get().processingQueue.isEmpty());
            assertFalse(queueService.get().devices.containsKey(band.getAddress()));
            assertFalse(band.isConnected());
            // A DeviceDisconnectEvent is checked only when the band ends the link. The app's own
            // close is not asserted to publish one.
            if (way < 2) {
                assertNotNull(first(DeviceDisconnectEvent.class));
            }
        }
    }

    /**
     * Only starts the service. Nothing is processed until run() pulls the started-service intent
     * and delivers it.
     */
    void send(DeviceQueueItem item) {
        DeviceQueueSender.getInstance();
        DeviceQueueSender.startBleEventService(app, "EXTRA_DEVICE_QUEUE_ITEM", item);
    }

    /** Runs the main looper for the given time, starting the services the app starts, as Android would. */
    void run(long ms) {
        // Pending service intents are delivered between 10 ms slices, so an intent started during
        // one slice is handled before the next, much as Android would start it promptly.
        for (long t = 0; t < ms; t += 10) {
            startServices();
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // This final drain delivers any intent started during the last slice.
        startServices();
    }

    /**
     * Drains every pending started-service intent and sends each to its service through
     * startCommand. Intents for any other service are consumed and dropped.
     */
    void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(BLEEventBusService.class.getName())) {
                // The service is created only on its first intent, so the same instance, with its
                // processingQueue and devices, handles every later command.
                if (queueService == null) {
                    queueService = Robolectric.buildService(BLEEventBusService.class, intent).create();
                }
                // Every delivery uses flags 0 and startId 1.
                queueService.withIntent(intent).startCommand(0, 1);
            } else if (name.equals(NabuGattService.class.getName())) {
                if (gattService == null) {
                    gattService = Robolectric.buildService(NabuGattService.class, intent).create();
                }
                gattService.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    <T> T first(Class<T> type) {
        for (Object e : events) {
            if (type.isInstance(e)) {
                return type.cast(e);
            }
        }
        return null;
    }
}
