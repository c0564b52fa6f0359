package com.tallavik.android.nabuutility.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.ble.queue.generator.QueueGenerator;
import com.tallavik.android.nabuutility.cp.AssetContentProvider;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.ServiceStarter;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.ProcessState;
import com.tallavik.android.nabuutility.models.NotificationWhiteList;
import com.tallavik.android.nabuutility.models.db.Fitness;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.storage.AvroStorage;
import com.tallavik.android.nabuutility.storage.FitnessStore;
import com.tallavik.android.nabuutility.storage.InvalidFitnessStore;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.stubs.band.BandStandIn;
import com.tallavik.android.nabuutility.callbacks.NabuBandsCallback;
import com.tallavik.android.nabuutility.models.NabuBand;
import com.tallavik.android.nabuutility.requests.SessionRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The background jobs (J30-J39) as the app starts them: started services are run the way Android
 * would run them, alarms are fired, the band is the band stand-in and the server the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@SuppressWarnings({"unchecked", "rawtypes"})
public class BackgroundJobsTest {
    static final String PASSWORD = "secret-pass1";

    Application app;
    String userId;
    final StartedServices services = new StartedServices();
    final List<Intent> localBroadcasts = Collections.synchronizedList(new ArrayList<Intent>());

    @Before
    public void setUp() throws Exception {
        ProcessState.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        userId = StartedServices.signInNewUser(app, PASSWORD);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                localBroadcasts.add(new Intent(intent));
            }
        }, new IntentFilter(AppConstants.synapseServiceName));
    }

    @After
    public void tearDown() {
        for (ServiceController service : services.running.values()) {
            service.destroy();
        }
    }

    // ---- the jobs ----

    @Test
    public void bandRecordsAreStoredThenUploadedByTheHourlyAlarmWithTheChangedSettings() throws Exception {
        String bandId = "BAND-DATA";
        BandStandIn band = new BandStandIn("AA:00:00:00:00:01", bandId).withFitnessRecord(1797242700L, 120, 90, 7)
                .withSleepSession(1797210000L, new boolean[]{true, true, false, true}).install();
        connect(band);
        // the band sends its fitness records (0x7701) and its last sleep session (0x7705)
        DeviceQueueSender.startBleEventService(app, "EXTRA_DEVICE_QUEUE_ITEM",
                QueueGenerator.getInstance().getDeviceQueueForOldFitnessData(app, band.getAddress(), 1797242400000L));
        DeviceQueueSender.startBleEventService(app, "EXTRA_DEVICE_QUEUE_ITEM",
                QueueGenerator.getInstance().getDeviceQueueForReadLastSleepSession(app, band.getAddress()));
        waitFor(() -> FitnessStore.getInstance(app).findByDeviceAndTime(bandId, 1797242700L) != null
                && new File(app.getCacheDir(), "nabu_data/file_sleep_" + bandId + ".bin").exists());
        Fitness stored = FitnessStore.getInstance(app).findByDeviceAndTime(bandId, 1797242700L); // 2026-12-14 10:05 GMT
        assertEquals(120, stored.steps);
        assertEquals(7, stored.calories);

        BandSettings settings = NabuUtility.loadBandSettingsForDevice(app, bandId);
        settings.AlarmOn = 1;
        NabuUtility.saveBandSettingsForDevice(app, bandId, settings); // as the alarm screen saves it

        NabuUtility.startAlarm(app); // NabuApplication.onCreate
        fireAlarmFor(NabuUploadService.class);
        // each file is deleted once the server took it (ticket, post, notify with its hash)
        File dir = new File(app.getCacheDir(), "nabu_data");
        waitFor(() -> !new File(dir, "file_fitness_" + bandId + ".bin").exists() && !new File(dir, "file_sleep_" + bandId + ".bin").exists());
        assertTrue(serverBands().get(bandId).lastUpdated > 0);
        waitFor(() -> broadcastWith("UPLOAD_COMPLETED") != null);
        NabuUtility.deleteBandSettings(app, bandId);
        NabuUtility.downloadSettings(app, bandId);
        waitFor(() -> broadcastWith("DOWNLOAD_COMPLETED") != null);
        assertEquals(1, NabuUtility.loadBandSettingsForDevice(app, bandId).AlarmOn);
    }

    @Test
    public void invalidFitnessIsRetimedOnceTheBandReportsItsSyncTime() throws Exception {
        String bandId = pairBand("AA:00:00:00:00:09");
        // a record from before the band's clock was set: day 0, 01:30 after its reset
        startService(persistIntent(NabuBLE.UUID_FITNESS, new byte[]{0, 0, 0, 1, 30, 0, 50, 0, 0, 0, 40, 0, 3}, bandId));
        waitFor(() -> InvalidFitnessStore.getInstance(app).findByDeviceId(bandId).size() == 1);
        // the band's sync-time indication (0x7708) as BLEEventBusService hands it on: synced 2026-12-14 12:00, last record at 01:30
        startService(new Intent(app, NotifyInvalidFitnessTimeService.class).putExtra("EXTRA_ACTION", "ACTION_NOTIFY_SERVER")
                .putExtra("EXTRA_DATA", new byte[]{(byte) 0xB5, 0x0C, 26, 12, 14, 12, 0, 0, 0, 0, 1, 30}).putExtra("EXTRA_DEVICE_ID", bandId));
        fireAlarmFor(NotifyInvalidFitnessTimeService.class);
        waitFor(() -> FitnessStore.getInstance(app).findByDeviceAndTime(bandId, 1797249300L) != null); // 11:55
        assertEquals(50, FitnessStore.getInstance(app).findByDeviceAndTime(bandId, 1797249300L).steps);
        assertTrue(InvalidFitnessStore.getInstance(app).findByDeviceId(bandId).isEmpty());
    }

    @Test
    public void settingsGoToTheServerAndComeBack() throws Exception {
        String bandId = pairBand("AA:00:00:00:00:02");
        BandSettings settings = new BandSettings();
        settings.BandName = "Morning run";
        settings.getMenu().setDefaultMenu();
        settings.DeviceID = bandId;
        NabuUtility.saveBandSettingsForDevice(app, bandId, settings);
        NabuUtility.uploadSettings(app, bandId);
        waitFor(() -> broadcastWith("UPLOAD_COMPLETED") != null);

        NabuUtility.deleteBandSettings(app, bandId);
        NabuUtility.downloadSettings(app, bandId);
        waitFor(() -> broadcastWith("DOWNLOAD_COMPLETED") != null);
        assertEquals("Morning run", NabuUtility.loadBandSettingsForDevice(app, bandId).BandName);
    }

    @Test
    public void failedSettingsDownloadReportsItsError() throws Exception {
        SynapseAccountManager.getInstance().sdk.Logout(); // signed out: the server refuses the download
        NabuUtility.downloadSettings(app, "NEVER-UPLOADED");
        waitFor(() -> broadcastWith("ERROR_MESSAGE") != null);
        Intent status = broadcastWith("ERROR_MESSAGE");
        assertEquals("NEVER-UPLOADED", status.getStringExtra("DEVICE_ID"));
        assertFalse(status.hasExtra("DOWNLOAD_COMPLETED"));
    }

    @Test
    public void bandAssociationAndCountry() throws Exception {
        NabuUtility.startAssociation(app, "BAND-ASSOC-1");
        waitFor(() -> NabuPrefs.getStringSet2(app, "ASSOCIATE") == null || NabuPrefs.getStringSet2(app, "ASSOCIATE").isEmpty());
        assertNotNull(serverBands().get("BAND-ASSOC-1"));

        shadowOf(app).clearStartedServices();
        new ServiceStarter();
        ServiceStarter.startService(app, CountryFinderService.class); // ActivitySplash
        waitFor(() -> !android.text.TextUtils.isEmpty(NabuPrefs.getString2(app, "COUNTRY_CODE")));
        assertEquals(NabuUtility.getCountryCode(app), NabuPrefs.getString2(app, "COUNTRY_CODE"));
    }

    @Test
    public void userProfileDownloadAndUpload() throws Exception {
        Intent download = new Intent(app, UserProfileService.class).putExtra("Download", true);
        startService(download);
        waitFor(() -> NabuUtility.loadUserData(app) != null);

        com.tallavik.synapsesdk.UserData local = NabuUtility.loadUserData(app);
        local.SetNickname("Runner");
        NabuUtility.saveUserDataLocally(app, local);
        startService(new Intent(app, UserProfileService.class));
        waitFor(() -> "Runner".equals(SynapseAccountManager.getInstance().sdk.GetUserData().GetNickname()));
    }

    @Test
    public void thirdPartyBroadcastsAreAnswered() throws Exception {
        String bandId = pairBand("AA:00:00:00:00:03");
        Fitness fitness = new Fitness();
        fitness.deviceId = bandId;
        fitness.recordTimeStamp = 2000;
        fitness.steps = 55;
        FitnessStore.getInstance(app).save(fitness);

        Intent request = new Intent("com.tallavik.android.nabu.fitness.data.broadcast")
                .putExtra("EXTRA_BAND_ID", bandId).putExtra("EXTRA_START_TIME", 1000L);
        app.sendBroadcast(request);
        shadowOf(Looper.getMainLooper()).idle();
        Intent reply = lastBroadcast("com.tallavik.android.nabuopensdk.fitness.data.broadcast");
        assertNotNull(reply);
        assertEquals(bandId, reply.getStringExtra("EXTRA_BAND_ID"));
        assertTrue(reply.getStringExtra("EXTRA_NABU_FITNESS_DATA").contains("55"));

        app.sendBroadcast(new Intent("com.tallavik.android.nabu.goal.broadcast").putExtra("EXTRA_NABU_GOAL", "{\"steps\":9000}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"steps\":9000}", NabuPrefs.getString2(app, "NABU_GOAL"));
    }

    @Test
    public void assetProviderCrud() {
        Robolectric.setupContentProvider(AssetContentProvider.class, "com.tallavik.android.nabuutility.cp.assetcontentprovider");
        ContentValues values = new ContentValues();
        values.put("name", "band");
        values.put("icon_res_id", "12");
        Uri row = app.getContentResolver().insert(AssetContentProvider.ASSET_URI, values);
        values.put("icon_res_id", "13");
        assertEquals(1, app.getContentResolver().update(row, values, null, null));
        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(AssetContentProvider.ASSET_NAME_URI, "band"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("13", c.getString(c.getColumnIndexOrThrow("icon_res_id")));
        }
        assertEquals(1, app.getContentResolver().delete(row, null, null));
    }

    @Test
    public void scheduledAlarmsStartTheirServices() {
        AppSingleton.getInstance().setCurrentDeviceID(app, pairBand("AA:00:00:00:00:08"));
        BandSettings settings = new BandSettings();
        settings.Pulse = 1;
        NabuUtility.saveBandSettings(app, settings);
        NabuUtility.startAlarm(app);
        NabuUtility.startFitnessAlarm(app);
        NabuUtility.setPulseAlarm(app, true);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        HashSet<String> started = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            started.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(NabuUploadService.class.getName(),
                FitnessProcessService.class.getName(), PulseService.class.getName())), started);
    }

    @Test
    public void phoneNotificationReachesTheBand() throws Exception {
        BandStandIn band = new BandStandIn("AA:00:00:00:00:04", "BAND-NOTE").install();
        connect(band);
        NotificationWhiteList whiteList = new NotificationWhiteList();
        whiteList.setList(new HashSet<>(Collections.singletonList("com.example.chat")));
        AvroStorage.getInstance(app).save(whiteList);

        NLService listener = Robolectric.buildService(NLService.class).create().get();
        Notification n = new Notification.Builder(app, "c").setContentTitle("Ann").setContentText("See you at six")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        listener.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 7, null,
                Process.myUid(), 0, 0, n, Process.myUserHandle(), System.currentTimeMillis()));
        waitFor(() -> band.lastWrite(NabuBLE.UUID_NOTIFICATION, 0x03) != null);
        assertTrue(new String(band.lastWrite(NabuBLE.UUID_NOTIFICATION, 0x03), "UTF-8").contains("See you at six"));
        assertTrue(new String(band.lastWrite(NabuBLE.UUID_NOTIFICATION, 0x02), "UTF-8").contains("Ann"));

        // not on the whitelist: nothing more reaches the band
        int writes = band.getWrites().size();
        listener.onNotificationPosted(new StatusBarNotification("com.example.other", "com.example.other", 8, null,
                Process.myUid(), 0, 0, n, Process.myUserHandle(), System.currentTimeMillis()));
        idle(2000);
        assertEquals(writes, band.getWrites().size());
    }

    @Test
    public void missingFitnessRecordsAreReadAgainFromTheBand() throws Exception {
        BandStandIn band = new BandStandIn("AA:00:00:00:00:05", "BAND-FILL")
                .withFitnessRecord(1797242400L, 300, 200, 20).install();
        connect(band);
        for (long t : new long[]{1797242100L, 1797242700L}) {
            Fitness f = new Fitness();
            f.deviceId = "BAND-FILL";
            f.recordTimeStamp = t;
            FitnessStore.getInstance(app).save(f);
        }
        NabuUtility.startFitnessAlarm(app); // NabuApplication.onCreate
        fireAlarmFor(FitnessProcessService.class);
        waitFor(() -> FitnessStore.getInstance(app).findByDeviceAndTime("BAND-FILL", 1797242400L) != null);
        assertEquals(300, FitnessStore.getInstance(app).findByDeviceAndTime("BAND-FILL", 1797242400L).steps);
    }

    @Test
    public void pulseScanFindsNearbyBandsAndTheUploadTakesThem() throws Exception {
        AppSingleton.getInstance().setCurrentDeviceID(app, pairBand("AA:00:00:00:00:10"));
        BandSettings settings = new BandSettings();
        settings.Pulse = 1;
        NabuUtility.saveBandSettings(app, settings);
        NabuUtility.setPulseAlarm(app, true); // ActivitySplash
        BandStandIn near = new BandStandIn("AA:00:00:00:00:11", "BAND-NEAR").install();
        fireAlarmFor(PulseService.class);
        near.advertise(-60);
        idle(5500);
        assertTrue(NabuPrefs.getString2(app, "PULSE_LIST").contains("BAND-NEAR"));

        NabuUtility.startAlarm(app);
        fireAlarmFor(NabuUploadService.class);
        assertEquals("", NabuPrefs.getString2(app, "PULSE_LIST"));
        waitFor(() -> !new File(app.getCacheDir(), "nabu_data/file_pulse.bin").exists());
    }

    @Test
    public void handshakeOfflineIsCachedAndSentLater() throws Exception {
        BandStandIn mine = new BandStandIn("AA:00:00:00:00:06", "BAND-MINE").install();
        BandStandIn other = new BandStandIn("AA:00:00:00:00:07", "BAND-OTHER").install();
        connect(mine);
        setOnline(false);
        mine.hiFive(); // the band's hi-five indication starts HandshakeService's scan
        waitFor(() -> services.running.containsKey(HandshakeService.class.getName()));
        mine.advertise(-50);
        other.advertise(-55);
        idle(3500);
        assertTrue(NabuPrefs.getString2(app, "Hand_SHAKE_LIST").contains("BAND-OTHER"));

        setOnline(true);
        NabuUtility.startAlarm(app);
        fireAlarmFor(NabuUploadService.class);
        waitFor(() -> NabuPrefs.getString2(app, "Hand_SHAKE_LIST").isEmpty());
    }

    // ---- how Android would run what the app starts ----

    String pairBand(String address) {
        return pairBand(address, "BAND-" + UUID.randomUUID().toString().substring(0, 6));
    }

    String pairBand(String address, String bandId) {
        Device device = new Device();
        device.mAddress = address;
        device.mDeviceId = bandId;
        device.mModelNumber = "BAND1";
        device.scanRecord = new byte[0];
        NabuUtility.addPairedDevice(app, device);
        return bandId;
    }

    /** Pairs the band and connects to it as ActivitySetup does, until it is authenticated. */
    void connect(BandStandIn band) throws Exception {
        String bandId = band.getDevice().getName().substring(5);
        pairBand(band.getAddress(), bandId);
        NabuUtility.saveBandSettingsForDevice(app, bandId, new BandSettings());
        DeviceQueueSender.getInstance().pairDeviceDelayed(app, band.getAddress(), 100);
        waitFor(() -> AppSingleton.getInstance().getConnectedDevice().contains(band.getAddress()));
        // as BaseActivity.onAuthenticationCompleted: all settings, which switch the band's records on
        DeviceQueueSender.writeAllSettings(app, band.getAddress(), NabuUtility.loadBandSettingsForDevice(app, bandId));
        idle(6000);
    }

    /** The user's bands as the server lists them, through the app's band details request. */
    Map<String, NabuBand> serverBands() throws Exception {
        final Map<String, NabuBand> bands = new HashMap<>();
        final boolean[] done = {false};
        new SessionRequests().enqueueSession(app, new NabuBandsCallback() {
            @Override
            public void onResult(NabuBand[] result) {
                for (NabuBand band : result) {
                    bands.put(band.bandId, band);
                }
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> done[0]);
        return bands;
    }

    Intent persistIntent(java.util.UUID uuid, byte[] data, String bandId) {
        return new Intent(app, DataPersistanceService.class).putExtra("EXTRA_ADDRESS", "AA:00:00:00:00:01")
                .putExtra("EXTRA_UUID", uuid).putExtra("EXTRA_DATA", data).putExtra("EXTRA_DEVICE_ID", bandId);
    }

    void startService(Intent intent) {
        app.startService(intent);
        pump();
    }

    void fireAlarmFor(Class<?> service) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (saved.getComponent().getClassName().equals(service.getName())) {
                startService(saved);
                return;
            }
        }
        throw new AssertionError("no alarm for " + service.getSimpleName());
    }

    void pump() {
        services.pump();
    }

    void idle(long millis) {
        services.idle(millis);
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        services.waitFor(condition, () -> "timed out; status broadcasts: " + localBroadcasts + " " + (localBroadcasts.isEmpty() ? "" : localBroadcasts.get(localBroadcasts.size() - 1).getExtras()));
    }

    void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    Intent broadcastWith(String extra) {
        synchronized (localBroadcasts) {
            for (Intent i : localBroadcasts) {
                if (i.hasExtra(extra)) {
                    return i;
                }
            }
        }
        return null;
    }

    Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }
}
