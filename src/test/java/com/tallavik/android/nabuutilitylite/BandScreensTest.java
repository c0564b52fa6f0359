package com.tallavik.android.nabuutilitylite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.tallavik.android.ble.model.BLEReadWriteQueue;
import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.ble.queue.helpers.ManfacturerDataQueueHelper;
import com.tallavik.android.ble.queue.helpers.SettingQueueHelper;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.stubs.band.BandStandIn;
import com.tallavik.stubs.server.AppEndpoints;
import com.tallavik.stubs.server.StubServer;
import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.SignupRequest;
import com.tallavik.synapsesdk.SynapseSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The band screens (jobs J19-J29) with a paired, connected band stand-in and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@SuppressWarnings({"unchecked", "rawtypes"})
public class BandScreensTest {
    static final String PASSWORD = "secret-pass1";

    Application app;
    String userId;
    BandStandIn band;
    String bandId;
    final Map<String, ServiceController> running = new HashMap<>();
    final List<Intent> synapseBroadcasts = Collections.synchronizedList(new ArrayList<Intent>());
    final List<Integer> dfuProgress = new ArrayList<>();
    int startId = 1;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetSingleton();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        AppEndpoints.register();
        AppConstants.loadConfig(app, "config.properties");
        AppConstants.serverBaseUrl = StubServer.baseUrl();
        SynapseAccountManager.saveDeviceInfo(app);
        NetworkManager.init(app);
        SynapseAccountManager.getInstance().initSdk(app, "Miso");
        SynapseSDK.AppContext = app;
        HttpUtility.SetServerBase(StubServer.baseUrl());
        SynapseSDK sdk = SynapseAccountManager.getInstance().sdk;
        String email = "b" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        sdk.Register(new SignupRequest(email, "+1555" + (1000000 + (int) (Math.random() * 8999999)), PASSWORD));
        sdk.Login(email, PASSWORD, LoginType.Email, true);
        userId = SynapseAccountManager.getInstance().getUserId(app);
        NabuPrefs.putString(app, "UUID", userId);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synapseBroadcasts.add(new Intent(intent));
            }
        }, new IntentFilter(AppConstants.synapseServiceName));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dfuProgress.add(intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0));
            }
        }, new IntentFilter("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS"));
    }

    @After
    public void tearDown() throws Exception {
        for (ServiceController service : running.values()) {
            service.destroy();
        }
        Thread.sleep(500); // background tasks of this test finish before the singleton is dropped
        resetSingleton();
    }

    /** The paired list and current band are cached in a process-wide singleton: each test starts and ends without it. */
    static void resetSingleton() throws Exception {
        java.lang.reflect.Field singleton = AppSingleton.class.getDeclaredField("app");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    // ---- J19-J24: the details screen ----

    @Test
    public void detailsShowBatteryAndVersionAndSendTrackingTestNotificationAndReset() throws Exception {
        connect(new BandStandIn("C0:FF:EE:00:10:01", "NB00001001").withBattery(64));
        Activity details = open(ActivityDeviceDetails.class);
        waitFor(() -> "64%".equals(text(details, R.id.tvBattery)));
        assertEquals("1.4.2", text(details, R.id.tvVersion));

        ((Switch) details.findViewById(R.id.swData)).performClick();
        idle(1500);
        BandSettings settings = NabuUtility.loadBandSettingsForDevice(app, bandId);
        assertEquals(0, settings.FitnessDataTracking);
        assertArrayEquals(packet(SettingQueueHelper.getDataTracking(app, settings, band.getAddress())),
                band.lastWrite(NabuBLE.UUID_SETTING, 31));

        int before = band.getWrites().size();
        details.findViewById(R.id.llTestNotification).performClick();
        idle(2000);
        assertTrue("the test notification reaches the band", writesOn(NabuBLE.UUID_NOTIFICATION, before) > 0);

        details.findViewById(R.id.rlReset).performClick();
        idle(1500);
        assertArrayEquals(packet(ManfacturerDataQueueHelper.getResetDevice(app, band.getAddress())),
                band.lastWrite(NabuBLE.UUID_MANUFACTURER_DATA, 0x55));
    }

    @Test
    public void renamedBandIsSavedAndUploaded() throws Exception {
        connect(new BandStandIn("C0:FF:EE:00:10:02", "NB00001002"));
        Activity details = open(ActivityDeviceDetails.class);
        idle(2000);
        details.findViewById(R.id.rlRenameBand).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Evening walk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> broadcastWith("UPLOAD_COMPLETED") != null);
        assertEquals("Evening walk", details.getTitle().toString());

        // read back through the app's own download
        NabuUtility.deleteBandSettings(app, bandId);
        NabuUtility.downloadSettings(app, bandId);
        waitFor(() -> broadcastWith("DOWNLOAD_COMPLETED") != null);
        assertEquals("Evening walk", NabuUtility.loadBandSettingsForDevice(app, bandId).BandName);
    }

    @Test
    public void unpairedBandLeavesThePairedList() throws Exception {
        connect(new BandStandIn("C0:FF:EE:00:10:03", "NB00001003"));
        Activity details = open(ActivityDeviceDetails.class);
        idle(2000);
        details.findViewById(R.id.rlUnpair).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1500);
        assertTrue(details.isFinishing());
        for (Device d : AppSingleton.getInstance().getPairedDeviceList(app)) {
            assertFalse(band.getAddress().equals(d.mAddress));
        }
        assertFalse("the link is closed", band.isConnected());
    }

    // ---- helpers ----

    void connect(BandStandIn standIn) throws Exception {
        band = standIn.install();
        bandId = band.getDevice().getName().substring(5);
        Device device = new Device();
        device.mAddress = band.getAddress();
        device.mDeviceId = bandId;
        device.name = "Band " + bandId;
        device.mModelNumber = "BAND1\tREV2";
        device.mSKU = "BD-0001-EU";
        device.mSerialNumber = "SN0123456789ABCDEF";
        device.mFirmwareVersion = "1.4.2";
        device.scanRecord = new byte[0];
        pair(device);
        BandSettings settings = new BandSettings();
        settings.getMenu().setDefaultMenu();
        settings.DeviceID = bandId;
        settings.FitnessDataTracking = 1;
        NabuUtility.saveBandSettingsForDevice(app, bandId, settings);
        DeviceQueueSender.getInstance().pairDeviceDelayed(app, band.getAddress(), 100);
        waitFor(() -> AppSingleton.getInstance().getConnectedDevice().contains(band.getAddress()));
        idle(7000); // the clock and settings written after authentication
        pair(device);
    }

    /** As ActivitySetup's completePairing: the band joins the paired list and becomes the current one. */
    void pair(Device device) {
        AppSingleton.getInstance().setPairedDeviceList(new ArrayList<Device>());
        NabuUtility.addPairedDevice(app, device);
        AppSingleton.getInstance().setCurrentDeviceID(app, device.mDeviceId);
    }

    <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent(app, screen)).setup();
        return controller.get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static byte[] packet(Object queueItem) {
        return ((BLEReadWriteQueue) queueItem).data;
    }

    int writesOn(UUID uuid, int from) {
        int n = 0;
        List<BandStandIn.Write> writes = band.getWrites();
        for (int i = from; i < writes.size(); i++) {
            if (writes.get(i).uuid.equals(uuid)) {
                n++;
            }
        }
        return n;
    }

    Intent broadcastWith(String extra) {
        synchronized (synapseBroadcasts) {
            for (Intent i : synapseBroadcasts) {
                if (i.hasExtra(extra)) {
                    return i;
                }
            }
        }
        return null;
    }

    /** Runs each service the app started: an IntentService handles the intent, a Service gets onStartCommand. */
    void pump() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class cls = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService(cls, intent).create().handleIntent();
                    continue;
                }
                ServiceController service = running.get(cls.getName());
                if (service == null) {
                    service = Robolectric.buildService(cls, intent).create();
                    running.put(cls.getName(), service);
                }
                ((Service) service.get()).onStartCommand(intent, 0, startId++);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pump();
        }
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pump();
            Thread.sleep(10);
        }
    }
}
