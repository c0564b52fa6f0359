/*
 * Runs band setup and personalize end to end under Robolectric, with a BandStandIn answering GATT
 * and StubServer holding a freshly registered account. signIn points the app and the SDK at
 * StubServer, signs a random new user in and records SynapseService broadcasts, which syncSettings
 * and hasBroadcast read. Started services run through runStartedServices, one controller per
 * class. Time only moves through idle, which steps services and the main looper together in 50 ms
 * slices. waitFor polls through idle while network replies arrive on real threads. close
 * unregisters the receiver, then destroys screens before services.
 */
package com.tallavik.android.nabuutilitylite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tallavik.android.ble.BleEventBus;
import com.tallavik.android.ble.events.app.ManufacturingDataReadCompletedEvent;
import com.tallavik.android.ble.model.BLEReadWriteQueue;
import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.ble.queue.helpers.SettingQueueHelper;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.BLEDevice;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.ProcessState;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutilitylite.bands.BodyDataFragment;
import com.tallavik.android.nabuutilitylite.bands.DeviceListFragment;
import com.tallavik.android.nabuutilitylite.bands.PairingFragment;
import com.tallavik.android.nabuutilitylite.bands.ScanPromptFragment;
import com.tallavik.stubs.band.BandStandIn;
import com.tallavik.stubs.server.AppEndpoints;
import com.tallavik.stubs.server.StubServer;
import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.SignupRequest;
import com.tallavik.synapsesdk.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Band setup and personalize through ActivitySetup and ActivityPersonalize, with the
 * band stand-in answering GATT and the stand-in server holding the account and band settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    // Each test pairs a band at its own address: the GATT layer keeps its devices for the process.
    static final String ADDRESS = "C0:11:22:33:44:55";
    /**
     * Used by the band with a different factory key, so its failed pairing stays apart from the
     * other tests' devices.
     */
    static final String REFUSING_ADDRESS = "C0:11:22:33:44:56";
    /**
     * Only fed to the scan callbacks by hand; no BandStandIn is installed here, so nothing answers
     * a connection to it.
     */
    static final String SILENT_ADDRESS = "C0:11:22:33:44:57";
    /**
     * Every test uses the same band id; only the addresses differ.
     */
    static final String BAND_ID = "B0000042";
    /** A little more than one scan window of PairingFragment. */
    static final long SCAN_MS = 5100;

    Application app;

    @Before
    public void signIn() throws Exception {
        // The app's endpoints are registered on StubServer before any request is made.
        AppEndpoints.register();
        // The stand-in server may run on another port than the configured one.
        AppConstants.serverBaseUrl = StubServer.baseUrl();
        // The SDK keeps its own server base, so it is set apart from the app's.
        HttpUtility.SetServerBase(StubServer.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // ProcessState is reset before device info and the new account are saved.
        ProcessState.reset();
        SynapseAccountManager.saveDeviceInfo(app);
        // Each run registers a new account: the email carries 8 characters of a random UUID, and
        // the phone number is +1555 plus 1000000 plus a random value below 8999999, always seven
        // digits from 1000000 to 9999998.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        SynapseAccountManager accounts = SynapseAccountManager.getInstance();
        accounts.register(app, new SignupRequest(email, "+1555" + (1000000 + (int) (Math.random() * 8999999)), "secret-pass1"));
        accounts.login(app, email, "secret-pass1", LoginType.Email);
        // The account's user id is stored under "UUID" and its profile is held on AppSingleton.
        NabuPrefs.putString(app, "UUID", accounts.getUserId(app));
        AppSingleton.getInstance().sdkUserData = accounts.getUserData(app);
        // Recording starts here and stops in close.
        LocalBroadcastManager.getInstance(app).registerReceiver(synapseReceiver, new IntentFilter(AppConstants.synapseServiceName));
    }

    @Test
    public void pairsTheBandAndDownloadsItsSettings() throws Exception {
        // The server already holds settings for this band under the account (stored from another
        // phone); this phone has none.
        BandSettings stored = new BandSettings();
        stored.BandName = "Morning band";
        NabuUtility.saveBandSettingsForDevice(app, BAND_ID, stored);
        // syncSettings(true) uploads and returns the first broadcast after the request, which must
        // flag UPLOAD_COMPLETED.
        assertTrue(syncSettings(true).getBooleanExtra("UPLOAD_COMPLETED", false));
        NabuUtility.deleteBandSettings(app, BAND_ID);

        ActivitySetup setup = open(ActivitySetup.class);
        setup.findViewById(R.id.btnStart).performClick();
        idle(100);
        // Bluetooth is off: the prompt asks to turn it on.
        assertNotNull(setup.getFragmentManager().findFragmentByTag(ScanPromptFragment.class.getCanonicalName()));
        // The dialog's positive button must start BluetoothAdapter.ACTION_REQUEST_ENABLE for a
        // result.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        Intent request = shadowOf(setup).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // The band is installed before the enable result arrives, so the scan that follows can
        // find it.
        BandStandIn band = new BandStandIn(ADDRESS, BAND_ID).install();
        shadowOf(setup).receiveResult(request, Activity.RESULT_OK, null);
        idle(100);
        // An advertisement at -50, then a little over one scan window, must leave exactly one row
        // in the device list.
        band.advertise(-50);
        idle(SCAN_MS);
        DeviceListFragment list = (DeviceListFragment) setup.getFragmentManager().findFragmentByTag(DeviceListFragment.class.getCanonicalName());
        ListView rows = (ListView) list.getView().findViewById(R.id.lvList);
        assertEquals(1, rows.getAdapter().getCount());

        // Picking the row starts pairing; setup must finish within 30 s of virtual time.
        rows.performItemClick(null, 0, 0);
        waitFor(setup::isFinishing, 30000);
        setup.onBackPressed(); // as leaving setup (onPause) does: a completed pairing is not cancelled

        // After pairing, the band holds a user key, the stored device carries BAND_ID and a
        // serial, and the settings uploaded at the start came back from the server.
        assertTrue(band.hasUserKey());
        Device paired = AppSingleton.getInstance().getPairedDeviceList(setup).get(0);
        assertEquals(BAND_ID, paired.mDeviceId);
        assertFalse(paired.mSerialNumber.isEmpty());
        assertEquals("Morning band", NabuUtility.loadBandSettingsForDevice(setup, BAND_ID).BandName);
        assertTrue(setup.isFinishing());
        // The next start on the application is ActivityPersonalize.
        assertEquals(ActivityPersonalize.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The first sync: the band holds the downloaded settings and sends its records.
        waitFor(() -> band.isIndicating(NabuBLE.UUID_FITNESS) && band.isIndicating(NabuBLE.UUID_SLEEP), 30000);
        // The expected packet is built from the downloaded settings for ADDRESS and compared with
        // the band's last UUID_SETTING write having the same first byte.
        BLEReadWriteQueue basic = (BLEReadWriteQueue) SettingQueueHelper.getBasicSettings(app, NabuUtility.loadBandSettingsForDevice(app, BAND_ID), ADDRESS);
        assertArrayEquals(basic.data, band.lastWrite(NabuBLE.UUID_SETTING, basic.data[0]));
    }

    @Test
    public void failedPairingShowsTheFailureViewWithRetry() throws Exception {
        // A band whose factory key differs refuses the app's authentication.
        BandStandIn band = new BandStandIn(REFUSING_ADDRESS, BAND_ID).withFactoryKey(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}).install();
        ActivitySetup setup = open(ActivitySetup.class);
        PairingFragment pairing = scanAndSelect(setup, band);
        // A refused authentication shows authFailedView and hides contentView.
        waitFor(() -> pairing.authFailedView.getVisibility() == View.VISIBLE, 30000);
        assertEquals(View.GONE, pairing.contentView.getVisibility());

        // Retry scans again; a band that advertises but never answers the connection ends with the
        // 60 s watchdog.
        pairing.getView().findViewById(R.id.btnAuthRetry).performClick();
        idle(100);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The retry scan is fed by calling each registered LeScanCallback directly, reporting
        // SILENT_ADDRESS at -60 with the refusing band's scan record.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(adapter.getRemoteDevice(SILENT_ADDRESS), -60, band.scanRecord());
        }
        idle(SCAN_MS);
        selectFirstBand(setup);
        // The pairing is under way; 61 s of virtual time passes the 60 s watchdog, after which the
        // failure view and retry button show and isPairing is cleared.
        assertTrue(pairing.isPairing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        idle(100);
        assertEquals(View.VISIBLE, pairing.failureView.getVisibility());
        assertEquals(View.VISIBLE, pairing.retryButton.getVisibility());
        assertFalse(pairing.isPairing);

        // Manufacturing data arriving after the timeout does not complete the forgotten pairing.
        BLEDevice late = new BLEDevice();
        late.mAddress = SILENT_ADDRESS;
        late.mDeviceId = BAND_ID;
        BleEventBus.getInstance().post(new ManufacturingDataReadCompletedEvent(late));
        idle(2000);
        for (Device d : AppSingleton.getInstance().getPairedDeviceList(setup)) {
            assertFalse("a band whose pairing timed out is not stored as paired", SILENT_ADDRESS.equals(d.mAddress));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void personalizeSavesBandNameAndBodyData() throws Exception {
        // The device is written straight to storage with a serial ending in "CDEF", Metric units
        // and default settings, so ActivityPersonalize opens on a paired current band.
        Device device = new Device();
        device.mAddress = ADDRESS;
        device.mDeviceId = BAND_ID;
        device.mSerialNumber = "SN0123456789ABCDEF";
        device.scanRecord = new byte[0];
        AppSingleton.getInstance().sdkUserData.SetFitnessUnit(FitnessUnit.Metric);
        NabuUtility.addPairedDevice(app, device);
        AppSingleton.getInstance().setCurrentDeviceID(app, BAND_ID);
        NabuUtility.saveBandSettingsForDevice(app, BAND_ID, new BandSettings());

        ActivityPersonalize personalize = open(ActivityPersonalize.class);
        // A band with no name gets a default ending in the serial number's last four characters.
        assertTrue(((EditText) personalize.findViewById(R.id.etBandName)).getText().toString().endsWith("CDEF"));
        ((EditText) personalize.findViewById(R.id.etBandName)).setText("Run band");
        personalize.findViewById(R.id.btnNext).performClick();
        // The settings with the new name reach the server, then body data is asked for.
        waitFor(() -> hasBroadcast("UPLOAD_COMPLETED") && personalize.getFragmentManager().findFragmentByTag("SECOND") != null, 30000);
        // Deleting the local copy and downloading again shows the new name is held by the server,
        // not only locally.
        NabuUtility.deleteBandSettings(app, BAND_ID);
        assertTrue(syncSettings(false).getBooleanExtra("DOWNLOAD_COMPLETED", false));
        assertEquals("Run band", NabuUtility.loadBandSettingsForDevice(app, BAND_ID).BandName);
        // The paired list, reloaded from storage, holds the new name too.
        assertEquals("Run band", AppSingleton.getInstance().getDeviceName(app, ADDRESS));

        BodyDataFragment body = (BodyDataFragment) personalize.getFragmentManager().findFragmentByTag("SECOND");
        View v = body.getView();
        // With Metric units the height unit spinner starts at position 1.
        assertEquals(1, ((Spinner) v.findViewById(R.id.spnHeightUnit)).getSelectedItemPosition());
        ((EditText) v.findViewById(R.id.edtHeight_cm)).setText("181");
        ((EditText) v.findViewById(R.id.edtWeight_kg)).setText("77.5");
        v.findViewById(R.id.btnNext).performClick();
        waitFor(personalize::isFinishing, 30000);

        // The profile held on AppSingleton is cleared first, so the checked values come from
        // getUserData and not from that held object.
        AppSingleton.getInstance().sdkUserData = null;
        UserData onServer = SynapseAccountManager.getInstance().getUserData(app);
        assertEquals(181f, onServer.GetHeight(), 0.01f);
        assertEquals(77.5f, onServer.GetWeight(), 0.01f);
        assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Screens and services are closed after each test, so none of them stays on the event bus.
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    <T extends Activity> T open(Class<T> type) {
        // Setup runs before the controller is recorded for close.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        activities.add(controller);
        return controller.get();
    }

    @After
    public void close() {
        // The receiver goes first; screens are then destroyed, then every service still running.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(synapseReceiver);
        for (ActivityController<? extends Activity> controller : activities) {
            controller.pause().stop().destroy();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
    }

    // ------------------------------------------------------------------ helpers

    PairingFragment scanAndSelect(ActivitySetup setup, BandStandIn band) {
        // Presses start, advertises at -50, waits out one scan window and picks the first row; the
        // PairingFragment is found by its canonical class name used as the tag.
        setup.findViewById(R.id.btnStart).performClick();
        idle(100);
        band.advertise(-50);
        idle(SCAN_MS);
        selectFirstBand(setup);
        return (PairingFragment) setup.getFragmentManager().findFragmentByTag(PairingFragment.class.getCanonicalName());
    }

    static void selectFirstBand(ActivitySetup setup) {
        // Row 0 of DeviceListFragment is clicked through ListView.performItemClick with no view
        // and id 0.
        DeviceListFragment list = (DeviceListFragment) setup.getFragmentManager().findFragmentByTag(DeviceListFragment.class.getCanonicalName());
        ((ListView) list.getView().findViewById(R.id.lvList)).performItemClick(null, 0, 0);
    }

    // SynapseService's results, as the screens receive them.
    final List<Intent> synapseBroadcasts = new ArrayList<>();
    final BroadcastReceiver synapseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A copy of each intent is kept, so later changes to the delivered one do not alter
            // the recorded result.
            synapseBroadcasts.add(new Intent(intent));
        }
    };

    boolean hasBroadcast(String flag) {
        // True when any recorded broadcast carries the flag as a true extra.
        for (Intent intent : synapseBroadcasts) {
            if (intent.getBooleanExtra(flag, false)) {
                return true;
            }
        }
        return false;
    }

    /** Uploads or downloads the band's settings through SynapseService; returns its result. */
    Intent syncSettings(boolean upload) throws Exception {
        // Cleared first, so the result returned is the first broadcast after this request, not an
        // earlier one.
        synapseBroadcasts.clear();
        if (upload) {
            NabuUtility.uploadSettings(app, BAND_ID);
        } else {
            NabuUtility.downloadSettings(app, BAND_ID);
        }
        waitFor(() -> !synapseBroadcasts.isEmpty(), 30000);
        return synapseBroadcasts.get(0);
    }

    // The services the app starts run as the system would run them: one instance per class while
    // it is running.
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Incremented before each startCommand, so start ids run 1, 2, 3 across all services in a
     * test.
     */
    int startId;

    void runStartedServices() {
        Intent intent;
        // Drains the queue of started-service intents; a service started while another's command
        // runs is picked up by the same loop, which reads until the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            // The first intent for a class builds and creates its controller; later ones reuse it
            // and only deliver startCommand.
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    continue; // a service this build does not have yet
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            // A service that stops itself is destroyed, as the system does.
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
    }

    /** Moves the clock on in 50 ms steps, running started services and main-thread work. */
    void idle(long ms) {
        // Each pass runs pending service starts, then advances the looper 50 ms: idle(100) makes
        // two passes, and a length not a multiple of 50 rounds up, 120 giving 150 ms. A last
        // service run and idle() then handle what is due without moving the clock.
        for (long t = 0; t < ms; t += 50) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds; network replies arrive on real threads meanwhile. */
    void waitFor(Callable<Boolean> condition, long virtualMs) throws Exception {
        // Polls every 50 ms of virtual time with a 5 ms real sleep, so 30000 allows up to 600
        // polls and at least 3 s of wall time; the condition is checked once more after the loop
        // before failing.
        for (long t = 0; t < virtualMs; t += 50) {
            if (condition.call()) {
                return;
            }
            idle(50);
            Thread.sleep(5);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
