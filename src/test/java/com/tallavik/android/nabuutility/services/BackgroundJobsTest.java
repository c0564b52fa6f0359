/*
 * Drives the app's background jobs as Android would run them: started services, scheduled alarms,
 * broadcasts, the notification listener and the asset content provider, with BandStandIn objects
 * as the bands and the server behind AppEndpoints. setUp grants the Bluetooth and location
 * permissions, switches the BLE feature on, signs a new user in through StartedServices and
 * records every local broadcast sent to AppConstants.synapseServiceName, so tests can wait on
 * status extras such as UPLOAD_COMPLETED or ERROR_MESSAGE. startService and fireAlarmFor hand an
 * intent to the app and then pump StartedServices, which runs what was started; waitFor and idle
 * keep pumping until a condition holds or time passes. tearDown destroys the main activity and
 * each service still running.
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
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.nabuutility.cp.AssetContentProvider;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.ServiceStarter;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.ProcessState;
import com.tallavik.android.nabuutility.models.NabuSleepTracker;
import com.tallavik.android.nabuutility.models.NotificationWhiteList;
import com.tallavik.android.nabuutility.models.Token;
import com.tallavik.android.nabuutility.models.db.Fitness;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.storage.AvroStorage;
import com.tallavik.android.nabuutility.storage.FitnessStore;
import com.tallavik.android.nabuutility.storage.InvalidFitnessStore;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutilitylite.ActivityMain;
import com.tallavik.android.nabuutilitylite.ActivitySocialSettings;
import com.tallavik.stubs.band.BandStandIn;
import com.tallavik.stubs.server.AppEndpoints;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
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
 * The background jobs as the app starts them: started services are run the way Android
 * would run them, the alarms the app set are fired, the band is the band stand-in and the server the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"unchecked", "rawtypes"})
public class BackgroundJobsTest {
    // The password signInNewUser registers and logs in the new user with.
    static final String PASSWORD = "secret-pass1";

    Application app;
    String userId;
    // Runs the services the app starts; its running map is keyed by service class name, as the
    // handshake test's check shows.
    final StartedServices services = new StartedServices();
    // Set by connect; tearDown takes the activity back down through pause, stop and destroy.
    ActivityController<ActivityMain> main;
    // Synchronized because the receiver adds intents while broadcastWith reads the list under the
    // same lock.
    final List<Intent> localBroadcasts = Collections.synchronizedList(new ArrayList<Intent>());

    @Before
    public void setUp() throws Exception {
        ProcessState.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        userId = StartedServices.signInNewUser(app, PASSWORD);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Kept as a copy, so later changes the sender makes to its intent do not alter
                // what was recorded.
                localBroadcasts.add(new Intent(intent));
            }
        }, new IntentFilter(AppConstants.synapseServiceName));
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        // Destroying each service still running lets its onDestroy run before the next test.
        for (ServiceController service : services.running.values()) {
            service.destroy();
        }
    }

    // ---- the jobs ----

    @Test
    public void bandRecordsAreStoredThenUploadedByTheHourlyAlarmWithTheChangedSettings() throws Exception {
        String bandId = "BAND-DATA";
        BandStandIn band = new BandStandIn("AA:00:00:00:00:01", bandId).install();
        connect(band);
        // the band sends what it records: a fitness record (0x7701) and a sleep session (0x7705)
        byte[] record = band.recordSteps(420);
        byte[] session = band.recordSleep(23 * 60 + 10, 6 * 60 + 40);
        File dir = new File(app.getCacheDir(), "nabu_data");
        // Both must have arrived: the fitness row in the store and the sleep session written to
        // its upload file.
        waitFor(() -> FitnessStore.getInstance(app).findByDeviceId(bandId).size() == 1 && new File(dir, "file_sleep_" + bandId + ".bin").exists());
        Fitness stored = FitnessStore.getInstance(app).findByDeviceId(bandId).get(0);
        assertEquals(420, stored.steps);
        assertEquals(16, stored.calories);

        BandSettings settings = NabuUtility.loadBandSettingsForDevice(app, bandId);
        // Changed only on the phone; after the round trip below, AlarmOn 1 shows the upload
        // carried the changed settings.
        settings.AlarmOn = 1;
        NabuUtility.saveBandSettingsForDevice(app, bandId, settings); // as the alarm screen saves it

        fireAlarmFor(NabuUploadService.class);
        // each file is deleted once the server took it (ticket, post, notify with its hash)
        waitFor(() -> !new File(dir, "file_fitness_" + bandId + ".bin").exists() && !new File(dir, "file_sleep_" + bandId + ".bin").exists());
        // The server holds each file under the key "<type> <band id>", with exactly the bytes the
        // band sent.
        assertArrayEquals(record, uploaded("fitness " + bandId));
        assertArrayEquals(session, uploaded("sleep " + bandId));
        waitFor(() -> broadcastWith("UPLOAD_COMPLETED") != null);
        // Deleting the local copy first means the value read after DOWNLOAD_COMPLETED can only
        // have come from the server.
        NabuUtility.deleteBandSettings(app, bandId);
        NabuUtility.downloadSettings(app, bandId);
        waitFor(() -> broadcastWith("DOWNLOAD_COMPLETED") != null);
        assertEquals(1, NabuUtility.loadBandSettingsForDevice(app, bandId).AlarmOn);
    }

    @Test
    public void aSleepSessionIsStoredAtTheHourTheBandSent() throws Exception {
        BandStandIn band = new BandStandIn("AA:00:00:00:00:0C", "BAND-SLEEP").install();
        connect(band);
        band.recordSleep(12 * 60 + 20, 13 * 60 + 5); // 12:20 to 13:05 GMT
        waitFor(() -> !AvroStorage.getInstance(app).load(new NabuSleepTracker()).isEmpty());
        NabuSleepTracker stored = AvroStorage.getInstance(app).load(new NabuSleepTracker()).get(0);
        // Epoch seconds modulo 86400 give the time of day in UTC; 12 * 3600 + 20 * 60 = 44400
        // seconds after midnight.
        assertEquals(12 * 3600 + 20 * 60, stored.start_time % 86400);
        assertEquals(44 * 60, stored.end_time - stored.start_time);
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
        // Starting the service above must have set this alarm, or fireAlarmFor fails with no alarm
        // found.
        fireAlarmFor(NotifyInvalidFitnessTimeService.class);
        waitFor(() -> FitnessStore.getInstance(app).findByDeviceAndTime(bandId, 1797249300L) != null); // 11:55
        assertEquals(50, FitnessStore.getInstance(app).findByDeviceAndTime(bandId, 1797249300L).steps);
        // The retimed record moves to the regular store, keeps its 50 steps and leaves the invalid
        // store empty.
        assertTrue(InvalidFitnessStore.getInstance(app).findByDeviceId(bandId).isEmpty());
    }

    @Test
    public void invalidFitnessNoticeCachedOfflineIsSentOnceTheUploadRuns() throws Exception {
        // With no active network the notice cannot be sent, so it is cached in the preferences
        // under the band id.
        setOnline(false);
        startService(new Intent(app, NotifyInvalidFitnessTimeService.class).putExtra("EXTRA_ACTION", "ACTION_NOTIFY_SERVER")
                .putExtra("EXTRA_DATA", new byte[]{(byte) 0xB5, 0x0C, 26, 12, 14, 12, 0, 0, 0, 0, 1, 30}).putExtra("EXTRA_DEVICE_ID", "BAND-LATE"));
        assertTrue(NabuPrefs.getString2(app, "NOTIFY_INVALID_FITNESS_TIME").contains("BAND-LATE"));

        setOnline(true);
        fireAlarmFor(NabuUploadService.class);
        // sent, so it is not kept to be sent again by the next upload
        waitFor(() -> NabuPrefs.getString2(app, "NOTIFY_INVALID_FITNESS_TIME").isEmpty());
    }

    @Test
    public void settingsGoToTheServerAndComeBack() throws Exception {
        String bandId = pairBand("AA:00:00:00:00:02");
        BandSettings settings = new BandSettings();
        settings.BandName = "Morning run";
        // The default menu is filled in before saving, so the uploaded settings carry a complete
        // menu.
        settings.getMenu().setDefaultMenu();
        settings.DeviceID = bandId;
        NabuUtility.saveBandSettingsForDevice(app, bandId, settings);
        NabuUtility.uploadSettings(app, bandId);
        waitFor(() -> broadcastWith("UPLOAD_COMPLETED") != null);

        // Deleted locally so the BandName read after the download must have come back from the
        // server.
        NabuUtility.deleteBandSettings(app, bandId);
        NabuUtility.downloadSettings(app, bandId);
        waitFor(() -> broadcastWith("DOWNLOAD_COMPLETED") != null);
        assertEquals("Morning run", NabuUtility.loadBandSettingsForDevice(app, bandId).BandName);
    }

    @Test
    public void failedSettingsDownloadReportsItsError() throws Exception {
        // Logging out of the SDK leaves the download without a valid session.
        SynapseAccountManager.getInstance().sdk.Logout(); // signed out: the server refuses the download
        NabuUtility.downloadSettings(app, "NEVER-UPLOADED");
        waitFor(() -> broadcastWith("ERROR_MESSAGE") != null);
        Intent status = broadcastWith("ERROR_MESSAGE");
        assertEquals("NEVER-UPLOADED", status.getStringExtra("DEVICE_ID"));
        // The error broadcast names the band and is not also marked as a completed download.
        assertFalse(status.hasExtra("DOWNLOAD_COMPLETED"));
    }

    @Test
    public void bandAssociationAndCountry() throws Exception {
        NabuUtility.startAssociation(app, "BAND-ASSOC-1");
        // A null or empty ASSOCIATE set means no association is still pending.
        waitFor(() -> NabuPrefs.getStringSet2(app, "ASSOCIATE") == null || NabuPrefs.getStringSet2(app, "ASSOCIATE").isEmpty());
        assertNotNull(serverBands().get("BAND-ASSOC-1"));

        // Cleared so only the country finder started below is in the started-services record.
        shadowOf(app).clearStartedServices();
        new ServiceStarter();
        ServiceStarter.startService(app, CountryFinderService.class); // ActivitySplash
        waitFor(() -> !android.text.TextUtils.isEmpty(NabuPrefs.getString2(app, "COUNTRY_CODE")));
        // The service stores the same code NabuUtility.getCountryCode reports.
        assertEquals(NabuUtility.getCountryCode(app), NabuPrefs.getString2(app, "COUNTRY_CODE"));
    }

    @Test
    public void thirdPartyBroadcastsAreAnswered() throws Exception {
        String bandId = "BAND-3RD";
        BandStandIn band = new BandStandIn("AA:00:00:00:00:03", bandId).install();
        connect(band);
        band.recordSteps(55);
        waitFor(() -> !FitnessStore.getInstance(app).findByDeviceId(bandId).isEmpty());

        List<Intent> received = new ArrayList<>();
        // Registered without any permission, so it shows whether the reply is limited to apps
        // holding one.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.tallavik.android.nabuopensdk.fitness.data.broadcast"));
        // A client the user never authorized gets no data.
        Intent request = new Intent("com.tallavik.android.nabu.fitness.data.broadcast")
                .putExtra("EXTRA_BAND_ID", bandId).putExtra("EXTRA_START_TIME", 1000L).putExtra("clientId", "client-1");
        app.sendBroadcast(request);
        app.sendBroadcast(new Intent("com.tallavik.android.nabu.sleep.data.broadcast").putExtra("EXTRA_BAND_ID", bandId));
        shadowOf(Looper.getMainLooper()).idle();
        // No refresh token is saved for client-1 yet and the sleep request names no client, so
        // neither request is answered.
        assertNull(lastBroadcast("com.tallavik.android.nabuopensdk.fitness.data.broadcast"));
        assertNull(lastBroadcast("com.tallavik.android.nabuopensdk.sleep.data.broadcast"));

        Token token = new Token();
        token.refreshToken = "refresh-1";
        // Saving a refresh token for client-1 is what makes its later requests count as
        // authorized.
        NabuUtility.saveRefreshToken(app, "client-1", token); // as the authorization keeps it
        app.sendBroadcast(request);
        app.sendBroadcast(new Intent("com.tallavik.android.nabu.sleep.data.broadcast").putExtra("EXTRA_BAND_ID", bandId)
                .putExtra("clientId", "client-1"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent reply = lastBroadcast("com.tallavik.android.nabuopensdk.fitness.data.broadcast");
        assertNotNull(reply);
        assertEquals(bandId, reply.getStringExtra("EXTRA_BAND_ID"));
        // The reply's fitness JSON carries the 55 steps recorded above as the first value of its
        // data array.
        assertTrue(reply.getStringExtra("EXTRA_NABU_FITNESS_DATA").contains("\"data\":[55,"));
        assertNotNull(lastBroadcast("com.tallavik.android.nabuopensdk.sleep.data.broadcast"));
        // Only an app holding the data permission receives the reply.
        assertTrue(received.isEmpty());

        app.sendBroadcast(new Intent("com.tallavik.android.nabu.goal.broadcast").putExtra("EXTRA_NABU_GOAL", "{\"steps\":9000}"));
        shadowOf(Looper.getMainLooper()).idle();
        // A goal broadcast needs no client id; its JSON is stored as is under NABU_GOAL.
        assertEquals("{\"steps\":9000}", NabuPrefs.getString2(app, "NABU_GOAL"));
    }

    @Test
    public void assetProviderCrud() {
        // Registers the provider under its authority so the content resolver reaches it.
        Robolectric.setupContentProvider(AssetContentProvider.class, "com.tallavik.android.nabuutility.cp.assetcontentprovider");
        ContentValues values = new ContentValues();
        values.put("name", "band");
        values.put("icon_res_id", "12");
        Uri row = app.getContentResolver().insert(AssetContentProvider.ASSET_URI, values);
        values.put("icon_res_id", "13");
        // Updating the inserted row's Uri reports exactly one changed row.
        assertEquals(1, app.getContentResolver().update(row, values, null, null));
        // Looks the row up by name through ASSET_NAME_URI and expects the updated icon_res_id.
        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(AssetContentProvider.ASSET_NAME_URI, "band"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("13", c.getString(c.getColumnIndexOrThrow("icon_res_id")));
        }
        assertEquals(1, app.getContentResolver().delete(row, null, null));
    }

    @Test
    public void phoneNotificationReachesTheBand() throws Exception {
        BandStandIn band = new BandStandIn("AA:00:00:00:00:04", "BAND-NOTE").install();
        connect(band);
        NotificationWhiteList whiteList = new NotificationWhiteList();
        whiteList.setList(new HashSet<>(Collections.singletonList("com.example.chat")));
        // Only packages on the saved whitelist are forwarded to the band.
        AvroStorage.getInstance(app).save(whiteList);

        NLService listener = Robolectric.buildService(NLService.class).create().get();
        Notification n = new Notification.Builder(app, "c").setContentTitle("Ann").setContentText("See you at six")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        listener.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 7, null,
                Process.myUid(), 0, 0, n, Process.myUserHandle(), System.currentTimeMillis()));
        // Writes tagged 0x03 on the notification characteristic carry the text, and those tagged
        // 0x02 the title, as the two assertions below check.
        waitFor(() -> band.lastWrite(NabuBLE.UUID_NOTIFICATION, 0x03) != null);
        assertTrue(new String(band.lastWrite(NabuBLE.UUID_NOTIFICATION, 0x03), "UTF-8").contains("See you at six"));
        assertTrue(new String(band.lastWrite(NabuBLE.UUID_NOTIFICATION, 0x02), "UTF-8").contains("Ann"));

        // not on the whitelist: nothing more reaches the band
        int writes = band.getWrites().size();
        listener.onNotificationPosted(new StatusBarNotification("com.example.other", "com.example.other", 8, null,
                Process.myUid(), 0, 0, n, Process.myUserHandle(), System.currentTimeMillis()));
        // No condition to wait for here, so a fixed two seconds gives the service time to write if
        // it were going to.
        idle(2000);
        assertEquals(writes, band.getWrites().size());
    }

    @Test
    public void aGapIsReadAgainFromTheBandAsWholeRecords() throws Exception {
        BandStandIn band = new BandStandIn("AA:00:00:00:00:05", "BAND-FILL").install();
        connect(band);
        byte[] first = band.recordSteps(300);
        // The gap time is the band clock rounded down to a multiple of 300 s; a clock of 1000
        // gives 900.
        long gap = band.clockSeconds() / 300 * 300;
        // The band keeps this record without sending it, so the app has to read it back itself.
        band.withFitnessRecord(gap, 610, 457, 24); // five minutes the band logged and the app never got
        // Ten minutes pass so the next record is later than the gap and the store holds two rows
        // with a hole between them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        byte[] last = band.recordSteps(380);
        waitFor(() -> FitnessStore.getInstance(app).findByDeviceId("BAND-FILL").size() == 2);

        // The fitness process alarm asks the band for the missing span, which fills the gap row
        // with its 610 steps.
        fireAlarmFor(FitnessProcessService.class);
        waitFor(() -> FitnessStore.getInstance(app).findByDeviceAndTime("BAND-FILL", gap) != null);
        assertEquals(610, FitnessStore.getInstance(app).findByDeviceAndTime("BAND-FILL", gap).steps);
        // the upload file: the records sent, then those read again from the earlier one on, 13 bytes each
        byte[] file = Files.readAllBytes(new File(app.getCacheDir(), "nabu_data/file_fitness_BAND-FILL.bin").toPath());
        assertArrayEquals(first, Arrays.copyOfRange(file, 0, 13));
        assertArrayEquals(last, Arrays.copyOfRange(file, 13, 26));
        assertArrayEquals(first, Arrays.copyOfRange(file, 26, 39));
        // Four 13-byte records give 52 bytes: the first record, the last, the first again as read
        // back, then the gap record at 39 to 52.
        assertEquals(52, file.length);
        // Bytes 44 and 45 are the gap record's bytes 5 and 6 (44 - 39 = 5), which hold its 610
        // steps.
        assertEquals(610, NabuUtility.toShort(file[44], file[45]));
    }

    @Test
    public void pulseScanFindsNearbyBandsAndTheUploadTakesThemWithTheirTime() throws Exception {
        connect(new BandStandIn("AA:00:00:00:00:10", "BAND-PULSE").install());
        ActivityController<ActivitySocialSettings> social = Robolectric.buildActivity(ActivitySocialSettings.class).setup();
        // The pulse switch sets the pulse alarm and writes the setting to the band.
        social.get().findViewById(com.tallavik.android.nabuutilitylite.R.id.swPulse).performClick(); // sets the pulse alarm
        idle(3000);
        // SCAN_BANNED turning false shows the switch's setting reached the band.
        waitFor(() -> !NabuPrefs.getBoolean2(app, "SCAN_BANNED")); // the switch reached the band
        social.pause().stop().destroy();
        // Installed only after connecting, so this band is found by the pulse scan and never
        // paired.
        BandStandIn near = new BandStandIn("AA:00:00:00:00:11", "BAND-NEAR").install();
        fireAlarmFor(PulseService.class);
        // Taken just before the advertisement; the uploaded timestamp must lie within 60 s of it.
        long seen = System.currentTimeMillis() / 1000;
        near.advertise(-60);
        idle(5500);
        assertTrue(NabuPrefs.getString2(app, "PULSE_LIST").contains("BAND-NEAR"));

        fireAlarmFor(NabuUploadService.class);
        // fireAlarmFor has already started and pumped the upload service, so the list is emptied
        // at once while the file is still being sent.
        assertEquals("", NabuPrefs.getString2(app, "PULSE_LIST"));
        waitFor(() -> !new File(app.getCacheDir(), "nabu_data/file_pulse.bin").exists());
        String pulses = new String(uploaded("pulse"), "UTF-8");
        assertTrue(pulses, pulses.contains("\"band_id_list\":[\"BAND-NEAR\"]"));
        // Pulls the digits of the timestamp field out of the uploaded JSON.
        long time = Long.parseLong(pulses.replaceAll(".*\"timestamp\":\"(\\d+)\".*", "$1"));
        assertTrue(pulses, Math.abs(time - seen) < 60);
    }

    @Test
    public void handshakeOfflineIsCachedAndSentLater() throws Exception {
        BandStandIn mine = new BandStandIn("AA:00:00:00:00:06", "BAND-MINE").install();
        BandStandIn other = new BandStandIn("AA:00:00:00:00:07", "BAND-OTHER").install();
        // another address advertising this band's own id, stronger than BAND-OTHER
        BandStandIn twin = new BandStandIn("AA:00:00:00:00:08", "BAND-MINE").install();
        connect(mine);
        setOnline(false);
        mine.hiFive(); // the band's hi-five indication starts HandshakeService's scan
        // The service is known to be running before the advertisements begin, so its scan sees
        // them.
        waitFor(() -> services.running.containsKey(HandshakeService.class.getName()));
        mine.advertise(-50);
        other.advertise(-55);
        twin.advertise(-48);
        idle(3500);
        String cached = NabuPrefs.getString2(app, "Hand_SHAKE_LIST");
        // Neither the own address nor the twin at another address is recorded as band_id_2; only
        // BAND-OTHER is.
        assertFalse(cached, cached.contains("\"band_id_2\":\"BAND-MINE\""));
        assertTrue(cached, cached.contains("\"band_id_2\":\"BAND-OTHER\""));
        assertTrue(NabuPrefs.getString2(app, "Hand_SHAKE_LIST").contains("BAND-OTHER"));

        setOnline(true);
        fireAlarmFor(NabuUploadService.class);
        // The cached handshake list is emptied once the upload service sent it.
        waitFor(() -> NabuPrefs.getString2(app, "Hand_SHAKE_LIST").isEmpty());
    }

    // ---- how Android would run what the app starts ----

    String pairBand(String address) {
        // A random id such as BAND-3f9a2c, taken from the first six characters of a UUID.
        return pairBand(address, "BAND-" + UUID.randomUUID().toString().substring(0, 6));
    }

    String pairBand(String address, String bandId) {
        Device device = new Device();
        device.mAddress = address;
        device.mDeviceId = bandId;
        device.mModelNumber = "BAND1";
        // An empty scan record, since these bands were never scanned.
        device.scanRecord = new byte[0];
        NabuUtility.addPairedDevice(app, device);
        return bandId;
    }

    /**
     * The band as setup leaves it (paired, the current band, its settings kept); the main screen
     * connects it and writes its settings, which switch its records on.
     */
    void connect(BandStandIn band) throws Exception {
        // The band id is the device name from its sixth character on.
        String bandId = band.getDevice().getName().substring(5);
        // Paired and made the current band, which is the band the main screen connects.
        AppSingleton.getInstance().setCurrentDeviceID(app, pairBand(band.getAddress(), bandId));
        NabuUtility.saveBandSettingsForDevice(app, bandId, new BandSettings());
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        // Indications on both the fitness and sleep characteristics show the settings write has
        // switched the records on.
        waitFor(() -> band.isIndicating(NabuBLE.UUID_FITNESS) && band.isIndicating(NabuBLE.UUID_SLEEP));
        // A further two seconds so the remaining setup writes finish before the test starts
        // recording.
        idle(2000);
    }

    /** The file of the data type and band ("fitness B1", "pulse") the server holds for the user. */
    byte[] uploaded(String file) {
        for (Map.Entry<String, byte[]> upload : AppEndpoints.uploads(userId)) {
            if (upload.getKey().equals(file)) {
                return upload.getValue();
            }
        }
        // Fails with the missing key, so a test names the file it expected.
        throw new AssertionError("the server holds no " + file + " file");
    }

    /** The user's bands as the server lists them, through the app's band details request. */
    Map<String, NabuBand> serverBands() throws Exception {
        final Map<String, NabuBand> bands = new HashMap<>();
        // A one-element array because the anonymous callback cannot assign a local variable.
        final boolean[] done = {false};
        new SessionRequests().enqueueBandDetails(app, new NabuBandsCallback() {
            @Override
            public void onResult(NabuBand[] result) {
                for (NabuBand band : result) {
                    bands.put(band.bandId, band);
                }
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                // Any error reply fails the test from inside the callback.
                throw new AssertionError(error);
            }
        });
        waitFor(() -> done[0]);
        return bands;
    }

    Intent persistIntent(java.util.UUID uuid, byte[] data, String bandId) {
        // The address is fixed; only the band id, UUID and data vary between calls.
        return new Intent(app, DataPersistanceService.class).putExtra("EXTRA_ADDRESS", "AA:00:00:00:00:01")
                .putExtra("EXTRA_UUID", uuid).putExtra("EXTRA_DATA", data).putExtra("EXTRA_DEVICE_ID", bandId);
    }

    void startService(Intent intent) {
        // The start is only recorded; pump is what runs the service.
        app.startService(intent);
        pump();
    }

    void fireAlarmFor(Class<?> service) {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Each scheduled alarm's PendingIntent keeps the intent it would deliver; the first one
        // aimed at the service is started.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (saved.getComponent().getClassName().equals(service.getName())) {
                startService(saved);
                return;
            }
        }
        // Reaching here means the app never set an alarm for that service.
        throw new AssertionError("no alarm for " + service.getSimpleName());
    }

    void pump() {
        services.pump();
    }

    void idle(long millis) {
        services.idle(millis);
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        // On timeout the message lists every status broadcast and the last one's extras.
        services.waitFor(condition, () -> "timed out; status broadcasts: " + localBroadcasts + " " + (localBroadcasts.isEmpty() ? "" : localBroadcasts.get(localBroadcasts.size() - 1).getExtras()));
    }

    void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info makes the app see no active network; a connected Wi-Fi info makes it
        // online again.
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
        // Holds every broadcast the app sent; the loop keeps the last with a matching action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }
}
