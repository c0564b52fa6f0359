package com.tallavik.android.nabuutility.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.squareup.otto.Subscribe;
import com.tallavik.android.ble.BleEventBus;
import com.tallavik.android.ble.events.BLEErrorEvent;
import com.tallavik.android.ble.events.CharacteristicChangedEvent;
import com.tallavik.android.ble.events.CharacteristicReadEvent;
import com.tallavik.android.ble.events.CharacteristicWriteEvent;
import com.tallavik.android.ble.events.DescriptorWriteEvent;
import com.tallavik.android.ble.events.DeviceConnectionClosedEvent;
import com.tallavik.android.ble.events.GattConnectionStateChangedEvent;
import com.tallavik.android.ble.events.ServiceDiscoveredEvent;
import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.nabuutility.services.NabuGattService;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * GattServiceLauncher's requests through NabuGattService and NabuBLE to the band stand-in, and the
 * GATT events that come back on the bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GattServiceLauncherTest {
    Application app;
    ServiceController<NabuGattService> gattService;
    final List<Object> events = new ArrayList<>();
    final Object listener = new Object() {
        @Subscribe public void on(GattConnectionStateChangedEvent e) { events.add(e); }
        @Subscribe public void on(ServiceDiscoveredEvent e) { events.add(e); }
        @Subscribe public void on(DescriptorWriteEvent e) { events.add(e); }
        @Subscribe public void on(CharacteristicReadEvent e) { events.add(e); }
        @Subscribe public void on(CharacteristicWriteEvent e) { events.add(e); }
        @Subscribe public void on(CharacteristicChangedEvent e) { events.add(e); }
        @Subscribe public void on(BLEErrorEvent e) { events.add(e); }
        @Subscribe public void on(DeviceConnectionClosedEvent e) { events.add(e); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BleEventBus.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        BleEventBus.getInstance().unregister(listener);
        if (gattService != null) {
            gattService.destroy();
        }
    }

    @Test
    public void connectAuthenticateWriteAndReadThroughTheLauncher() {
        BandStandIn band = new BandStandIn("C0:FF:EE:00:01:01", "NB00000101").withBattery(64).install();
        String address = band.getAddress();

        GattServiceLauncher.getInstance();
        GattServiceLauncher.connect(app, address);
        run(1000);
        GattConnectionStateChangedEvent state = last(GattConnectionStateChangedEvent.class);
        assertEquals(BluetoothProfile.STATE_CONNECTED, state.getNewState());
        assertEquals(address, state.getGatt().getDevice().getAddress());
        assertNotNull(last(ServiceDiscoveredEvent.class));

        GattServiceLauncher.enableNotification(app, address, NabuBLE.UUID_AUTH, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, true);
        run(300);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, last(DescriptorWriteEvent.class).getDescriptor().getValue());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, band.subscription(NabuBLE.UUID_AUTH));

        byte[] challenge = read(address, NabuBLE.UUID_AUTH);
        assertEquals(10, challenge.length);
        assertEquals(0x55, challenge[0] & 0xFF);
        assertArrayEquals(new byte[]{(byte) 0xB0, 0x03, 0x00}, writeAndWaitForIndication(address, answer(challenge, new byte[16])));

        byte[] basic = {0x03, 0x05, 0x54, 0x41, 0x11};
        GattServiceLauncher.writeCharacteristic(app, address, NabuBLE.UUID_SETTING, basic);
        run(300);
        assertArrayEquals(basic, band.lastWrite(NabuBLE.UUID_SETTING, 0x03));
        assertEquals(NabuBLE.UUID_SETTING, last(CharacteristicWriteEvent.class).getCharacteristic().getUuid());

        GattServiceLauncher.writeCharacteristic(app, address, NabuBLE.UUID_MANUFACTURER_DATA, new byte[]{(byte) 0xA8, 0x03, 0x04});
        run(300);
        assertEquals("NB00000101", new String(read(address, NabuBLE.UUID_MANUFACTURER_DATA)));
        assertArrayEquals(new byte[]{64}, read(address, NabuBLE.UUID_BATTERY));
    }

    @Test
    public void wrongAnswerFailsAndClosedFailedOrDroppedLinksAreReported() {
        BandStandIn band = new BandStandIn("C0:FF:EE:00:01:02", "NB00000102").withUserKey("another account!".getBytes()).install();
        String address = band.getAddress();
        GattServiceLauncher.connect(app, address);
        run(1000);
        GattServiceLauncher.enableNotification(app, address, NabuBLE.UUID_AUTH, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, true);
        run(300);
        byte[] challenge = read(address, NabuBLE.UUID_AUTH);
        assertEquals(0xAA, challenge[0] & 0xFF);
        assertArrayEquals("user authentication failed", new byte[]{(byte) 0xB0, 0x03, 0x02},
                writeAndWaitForIndication(address, answer(challenge, "this account key".getBytes())));

        GattServiceLauncher.close(app, address);
        run(300);
        assertEquals(address, last(DeviceConnectionClosedEvent.class).getAddress());
        assertFalse(band.isConnected());

        events.clear();
        GattServiceLauncher.connect(app, address);
        run(1000);
        assertTrue(band.isConnected());
        band.failConnection(133);
        run(300);
        assertEquals(address, last(BLEErrorEvent.class).getGatt().getDevice().getAddress());
        assertNotNull(last(DeviceConnectionClosedEvent.class));
        assertFalse(band.isConnected());

        events.clear();
        GattServiceLauncher.connect(app, address);
        run(1000);
        band.dropConnection();
        run(300);
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, last(GattConnectionStateChangedEvent.class).getNewState());
        assertNotNull("a clean disconnect closes the client", last(DeviceConnectionClosedEvent.class));
    }

    /** The challenge answer the app sends: [55 0A] + the challenge's 8 bytes through Xxtea with the key. */
    static byte[] answer(byte[] challenge, byte[] key) {
        byte[] answer = new byte[10];
        answer[0] = 0x55;
        answer[1] = 0x0A;
        System.arraycopy(Xxtea.decrypt(Arrays.copyOfRange(challenge, 2, 10), key), 0, answer, 2, 8);
        return answer;
    }

    byte[] read(String address, UUID uuid) {
        events.clear();
        GattServiceLauncher.readCharacteristic(app, address, uuid);
        run(300);
        CharacteristicReadEvent read = last(CharacteristicReadEvent.class);
        assertEquals(uuid, read.getCharacteristic().getUuid());
        return read.getCharacteristic().getValue();
    }

    byte[] writeAndWaitForIndication(String address, byte[] data) {
        events.clear();
        GattServiceLauncher.writeCharacteristic(app, address, NabuBLE.UUID_AUTH, data);
        run(400);
        return last(CharacteristicChangedEvent.class).getCharacteristic().getValue();
    }

    /** Runs the main looper, starting NabuGattService for each request as Android would. */
    void run(long ms) {
        for (long t = 0; t <= ms; t += 10) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (gattService == null) {
                    gattService = Robolectric.buildService(NabuGattService.class, intent).create();
                }
                gattService.withIntent(intent).startCommand(0, 1);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    <T> T last(Class<T> type) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.isInstance(events.get(i))) {
                return type.cast(events.get(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + events);
    }
}
