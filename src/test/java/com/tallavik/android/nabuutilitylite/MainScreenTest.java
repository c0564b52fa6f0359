/*
 * Exercises ActivityMain and the screens it opens under Robolectric. Every test starts from reset
 * process state, with Bluetooth scan and connect permissions granted, a newly signed-in user and
 * an active Wi-Fi network. Activities are started through start, which records their controllers
 * so tearDown can pause, stop and destroy them. Work the app hands to services runs through the
 * shared StartedServices, whose pump, idle and waitFor drive it until a condition holds. Band
 * writes are checked against BandStandIn by rebuilding the expected packets with
 * SettingQueueHelper from the stored settings. Server state is read back through the app's own
 * request classes, whose callbacks fill one-element arrays that waitFor polls.
 */
package com.tallavik.android.nabuutilitylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.ble.queue.helpers.SettingQueueHelper;
import com.tallavik.android.ble.model.BLEReadWriteQueue;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.NotificationWhiteListManager;
import com.tallavik.android.nabuutility.crypto.SynapseAccountManager;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.ProcessState;
import com.tallavik.android.nabuutility.models.NabuBand;
import com.tallavik.android.nabuutility.requests.DeviceRequests;
import com.tallavik.android.nabuutility.requests.SessionRequests;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory.SettingType;
import com.tallavik.android.nabuutility.callbacks.BooleanCallback;
import com.tallavik.android.nabuutility.callbacks.NabuBandsCallback;
import com.tallavik.android.nabuutilitylite.bands.AboutFragment;
import com.tallavik.android.nabuutilitylite.bands.DownloadFragment;
import com.tallavik.android.nabuutilitylite.bands.ManageBandsFragment;
import com.tallavik.android.nabuutilitylite.bands.NotificationSettingsFragment;
import com.tallavik.android.nabuutilitylite.bands.SleepSettingsFragment;
import com.tallavik.android.nabuutility.services.StartedServices;
import com.tallavik.stubs.band.BandStandIn;
import com.tallavik.stubs.server.SdkEndpoints;
import com.tallavik.stubs.server.StubServer;
import com.tallavik.synapsesdk.FitnessUnit;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The main screen's jobs through ActivityMain and the screens it opens, with the band
 * stand-in connected and the stand-in server signed in.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"unchecked", "rawtypes"})
public class MainScreenTest {
    Application app;
    // Tracks and runs the services the app starts; every controller in its running map is
    // destroyed in tearDown.
    final StartedServices services = new StartedServices();
    // Holds every controller passed to start, in start order, for tearDown.
    final List<ActivityController> activities = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Runs first, so the sign-in and network setup below act on reset state.
        ProcessState.reset();
        app = RuntimeEnvironment.getApplication();
        // Grants the runtime Bluetooth permissions so the app's scan and connect calls are not
        // refused.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        StartedServices.signInNewUser(app, "main-pass-1");
        // Most flows reach the server; the band-list test later turns this off to exercise the
        // offline path.
        setOnline(true);
    }

    @After
    public void tearDown() {
        // Walks each activity down through its lifecycle so receivers and connections registered
        // in onResume or onCreate are released before the next test.
        for (ActivityController a : activities) {
            a.pause().stop().destroy();
        }
        for (ServiceController service : services.running.values()) {
            service.destroy();
        }
    }

    @Test
    public void mainHostsItsSectionsAndOpensTheBandScreens() throws Exception {
        ActivityMain main = main();
        // The download section is the one shown on launch.
        assertTrue(section(main) instanceof DownloadFragment);
        int[] sections = {R.id.btnBands, R.id.btnNotifications, R.id.btnEmulator, R.id.btnAbout};
        Class[] fragments = {ManageBandsFragment.class, NotificationSettingsFragment.class, SleepSettingsFragment.class, AboutFragment.class};
        // The sections and fragments arrays are parallel by index; idle lets each fragment
        // transaction commit before section reads baseLayout.
        for (int i = 0; i < sections.length; i++) {
            main.findViewById(sections[i]).performClick();
            idle(100);
            assertEquals(fragments[i], section(main).getClass());
        }
        int[] buttons = {R.id.btnDeviceDetails, R.id.btnAlarm, R.id.btnSleepMode, R.id.btnCustomize, R.id.btnSocial, R.id.btnCreateAccount};
        String[] screens = {"ActivityDeviceDetails", "ActivityAlarmMode", "ActivitySleepMode", "ActivityCustomizeNabu", "ActivitySocialSettings", "ActivityWeChatCreateRazerId"};
        // Each button must start the activity whose simple name sits at the same index, resolved
        // in the app's package.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(app.getPackageName() + "." + screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theProfileSectionShowsTheServersProfileAndSavesAnEdit() throws Exception {
        UserData profile = SynapseAccountManager.getInstance().getUserData(app);
        profile.SetFitnessUnit(FitnessUnit.Metric);
        profile.SetHeight(181);
        profile.SetWeight(77.5f);
        profile.SetBirthdate(new GregorianCalendar(1984, 4, 9).getTime());
        // The profile is uploaded before main opens, so the section shows values that came back
        // from the server.
        SynapseAccountManager.getInstance().uploadUserData(app, profile);

        ActivityMain main = main();
        main.findViewById(R.id.btnProfile).performClick();
        idle(100);
        View view = section(main).getView();
        View progress = view.findViewById(R.id.pgBar);
        // The progress bar hides once the profile fetch finishes, and only then are the fields
        // filled.
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("181", ((EditText) view.findViewById(R.id.edtHeight_cm)).getText().toString());
        assertEquals("77.5", ((EditText) view.findViewById(R.id.edtWeight_kg)).getText().toString());
        // The birthdate is compared using the default-locale date format.
        assertEquals(DateFormat.getDateInstance().format(profile.GetBirthdate()), ((TextView) view.findViewById(R.id.tvBirthDate)).getText().toString());

        ((EditText) view.findViewById(R.id.edtWeight_kg)).setText("80");
        view.findViewById(R.id.btnSave).performClick();
        // Pump runs the started upload work; the wait then confirms that the stored user data
        // shows the new weight.
        pump();
        waitFor(() -> SynapseAccountManager.getInstance().getUserData(app).GetWeight() == 80f);
        assertEquals(80f, SynapseAccountManager.getInstance().getUserData(app).GetWeight(), 0.01f);
    }

    @Test
    public void manageBandsListsTheServersBandsOrThePairedOnesAndMergesOne() throws Exception {
        // Two bands are registered on the server, so the online list must show 2 entries.
        registerOnServer("0A0001");
        registerOnServer("0A0002");
        ActivityMain main = main();
        main.findViewById(R.id.btnBands).performClick();
        idle(100);
        ListView list = (ListView) section(main).getView().findViewById(R.id.lvBandList);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Clicking the first band opens the merge screen with the band list as a parcelable extra,
        // and from is the id of its first entry.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(main).getNextStartedActivity();
        String from = ((NabuBand) open.getParcelableArrayListExtra(AppConstants.bandListExtra).get(0)).bandId;
        ActivityDeleteMergeData merge = (ActivityDeleteMergeData) start(Robolectric.buildActivity(ActivityDeleteMergeData.class, open));
        shadowOf((ListView) merge.findViewById(R.id.lvBandList)).performItemClick(0);
        merge.findViewById(R.id.btnMergeData).performClick();
        // The confirm dialog needs its checkbox ticked before OK goes ahead.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cbConfirm).performClick();
        confirm.findViewById(R.id.btnOk).performClick();
        waitFor(merge::isFinishing);
        // After the merge the server holds one band, and it is not from: the source band's data
        // went into the other one.
        assertEquals(1, serverBands().length);
        assertFalse(from.equals(serverBands()[0].bandId));

        pair("AA:00:00:00:13:01", "0A0003");
        // Going offline and switching sections away and back rebuilds the band fragment. The list
        // then comes from the paired devices, and the newest entry is last.
        setOnline(false);
        main.findViewById(R.id.btnNotifications).performClick();
        main.findViewById(R.id.btnBands).performClick();
        idle(100);
        ListView offline = (ListView) section(main).getView().findViewById(R.id.lvBandList);
        List<Device> paired = AppSingleton.getInstance().getPairedDeviceList(app);
        assertEquals(paired.size(), offline.getAdapter().getCount());
        assertEquals("0A0003", ((NabuBand) offline.getAdapter().getItem(paired.size() - 1)).bandId);
    }

    @Test
    public void notificationSettingsReachTheBandAndTheFilterSavesTheWhitelist() throws Exception {
        // The band is connected and authenticated before main opens, so setting changes are
        // written to it.
        BandStandIn band = connect();
        ActivityMain main = main();
        main.findViewById(R.id.btnNotifications).performClick();
        idle(300);
        View view = section(main).getView();

        ((Switch) view.findViewById(R.id.swDND)).setChecked(true);
        // Toggling do-not-disturb must send the basic settings packet built from the newly stored
        // settings.
        assertBasicSettingsReached(band);
        view.findViewById(R.id.rlVibration).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        // Picking the third vibration choice stores Vibration as 1, and the basic packet is sent
        // again.
        assertEquals(1, NabuUtility.loadBandSettings(app).Vibration);
        assertBasicSettingsReached(band);

        view.findViewById(R.id.rlBrightness).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Picking the first brightness choice must send the alarm LED packets, built with on=true.
        assertLedReached(band, SettingType.Alarm_LED, SettingType.LED, true);

        int[] rows = {R.id.rlAlarms, R.id.rlIncomingCall, R.id.rlNotification};
        SettingType[] types = {SettingType.Alarm_LED, SettingType.IncomingCall_LED, SettingType.Notification_LED};
        // Rows and types are parallel by index; each row opens a colour picker dialog.
        for (int i = 0; i < rows.length; i++) {
            view.findViewById(rows[i]).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            ListView colours = (ListView) picker.findViewById(R.id.lvList);
            // a row scrolled out and reused for the last entry shows that entry's label
            View reused = colours.getAdapter().getView(colours.getCount() - 1, colours.getAdapter().getView(0, null, colours), colours);
            assertEquals(View.VISIBLE, reused.findViewById(R.id.tv).getVisibility());
            // Clicking a colour sends LED packets built with on=false; pressing OK then sends the
            // on=true packets.
            shadowOf(colours).performItemClick(1); // green, tried on the band
            assertLedReached(band, types[i], types[i], false);
            picker.findViewById(R.id.btnOk).performClick();
            assertLedReached(band, types[i], types[i], true);
        }
        // After the loop, NotificationLight is stored as 2.
        assertEquals(2, NabuUtility.loadBandSettings(app).NotificationLight);

        view.findViewById(R.id.rlFilterNotification).performClick();
        Intent filter = shadowOf(main).getNextStartedActivity();
        // The app is installed before the filter screen is built, so its app list includes Chat.
        installApp("org.example.chat", "Chat");
        ActivityController<ActivityFilterNotification> controller = Robolectric.buildActivity(ActivityFilterNotification.class, filter).setup();
        ListView apps = (ListView) controller.get().findViewById(R.id.lvApp);
        // If Chat is not listed, chat stays -1 and the item click fails the test.
        int chat = -1;
        for (int i = 0; i < apps.getCount(); i++) {
            if ("Chat".equals(apps.getItemAtPosition(i))) chat = i;
        }
        shadowOf(apps).performItemClick(chat);
        // The whitelist is read only after the filter screen has been torn down.
        controller.pause().stop().destroy();
        assertTrue(NotificationWhiteListManager.isWhiteListed(app, "org.example.chat"));
    }

    @Test
    public void emulatorControlsReachTheServerAndShowItsStatus() throws Exception {
        ActivityMain main = main();
        main.findViewById(R.id.btnEmulator).performClick();
        idle(100);
        Switch fitness = (Switch) section(main).getView().findViewById(R.id.swFitness);
        // The section fires its status requests on open; settle lets their answers arrive before
        // fitness is checked as off.
        settle(); // the fitness, sleep and history status requests
        assertFalse(fitness.isChecked());
        fitness.setChecked(true);
        settle();

        main.findViewById(R.id.btnAbout).performClick();
        // Switching to About and back rebuilds the emulator section, which reads the status again
        // and must now show fitness on and the sleep data panel visible.
        main.findViewById(R.id.btnEmulator).performClick();
        idle(100);
        waitFor(() -> ((Switch) section(main).getView().findViewById(R.id.swFitness)).isChecked());
        assertEquals(View.VISIBLE, section(main).getView().findViewById(R.id.llSleepData).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePages() throws Exception {
        ActivityMain main = main();
        main.findViewById(R.id.btnAbout).performClick();
        idle(100);
        View view = section(main).getView();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The version name from the package manager is formatted into the version_no string.
        assertEquals(main.getString(R.string.version_no, version), ((TextView) view.findViewById(R.id.tvVersion)).getText().toString());

        int[] links = {R.id.tvEULA, R.id.tvOpensourceNotice, R.id.tvPrivacyPolicy};
        // Each link starts ActivityWebView with a URL and PAGE_TITLE. The web view's title must
        // match PAGE_TITLE, and it must have loaded that URL.
        for (int link : links) {
            view.findViewById(link).performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            String url = page.getStringExtra("URL");
            ActivityWebView web = (ActivityWebView) start(Robolectric.buildActivity(ActivityWebView.class, page));
            assertEquals(page.getStringExtra("PAGE_TITLE"), web.getTitle().toString());
            assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
            if (url.startsWith("file:///android_asset/")) {
                // Asset pages must exist and have content: open throws for a missing asset, and
                // read returns -1 for an empty one.
                assertTrue(app.getAssets().open(url.substring("file:///android_asset/".length())).read() > 0);
            }
        }
        view.findViewById(R.id.btnFeedback).performClick();
        assertEquals(ActivityFeedback.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentAndAnEmptyDescriptionIsRefused() throws Exception {
        ActivityFeedback feedback = (ActivityFeedback) start(Robolectric.buildActivity(ActivityFeedback.class));
        // radio1 selects the suggestion topic, which later becomes the report's title.
        feedback.findViewById(R.id.radio1).performClick();
        ((EditText) feedback.findViewById(R.id.etComment)).setText("   ");
        feedback.findViewById(R.id.btnSubmit).performClick();
        // A whitespace-only description is refused with this message, and no report is sent.
        assertEquals(feedback.getString(R.string.description_should_not_be_empty_), ((TextView) feedback.findViewById(R.id.tvMessage)).getText().toString());
        // Counts the reports the server already holds, so the one sent below is the entry at that
        // index.
        int before = SdkEndpoints.register(StubServer.start()).feedbackReports().size();

        ((EditText) feedback.findViewById(R.id.etComment)).setText("The band buzzes twice");
        feedback.findViewById(R.id.btnSubmit).performClick();
        waitFor(feedback::isFinishing);
        Map<String, String> sent = SdkEndpoints.register(StubServer.start()).feedbackReports().get(before);
        assertEquals("The band buzzes twice", sent.get("description"));
        assertEquals(feedback.getString(R.string.i_have_a_suggestion), sent.get("title"));
    }

    @Test
    public void appsListShowsTheServersCatalogueAndIsRefreshedAfterADownload() throws Exception {
        ActivityMain main = main();
        ListView list = (ListView) section(main).getView().findViewById(R.id.lvApps);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int count = list.getAdapter().getCount();

        ((android.widget.ArrayAdapter) list.getAdapter()).clear();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AppConstants.synapseServiceName).putExtra("DOWNLOAD_COMPLETED", true));
        waitFor(() -> list.getAdapter().getCount() == count);
    }

    @Test
    public void mainConnectsTheCurrentBandAndWritesItsSettings() throws Exception {
        // The band is installed, paired as current and given default settings before main opens,
        // so main itself must connect it.
        BandStandIn band = new BandStandIn("AA:00:00:00:31:01", "0A0031").install();
        pair(band.getAddress(), "0A0031");
        NabuUtility.saveBandSettingsForDevice(app, "0A0031", new BandSettings());
        main();
        // Main must turn on fitness and sleep indications and then write the basic settings.
        waitFor(() -> band.isIndicating(NabuBLE.UUID_FITNESS) && band.isIndicating(NabuBLE.UUID_SLEEP));
        assertBasicSettingsReached(band);
    }

    // ---- helpers ----

    ActivityMain main() {
        return (ActivityMain) start(Robolectric.buildActivity(ActivityMain.class));
    }

    // The controller is recorded before setup. setup runs create through resume, and the idle lets
    // posted work run.
    Object start(ActivityController controller) {
        activities.add(controller);
        controller.setup();
        idle(50);
        return controller.get();
    }

    Fragment section(ActivityMain main) {
        // Returns the fragment currently shown in baseLayout, which is the section last selected.
        return main.getFragmentManager().findFragmentById(R.id.baseLayout);
    }

    void assertBasicSettingsReached(BandStandIn band) throws Exception {
        // The expected packet is built for the stored settings and this band's address. It is
        // compared with the band's last write to UUID_SETTING whose first byte matches the
        // packet's first byte.
        byte[] expected = ((BLEReadWriteQueue) SettingQueueHelper.getBasicSettings(app, NabuUtility.loadBandSettings(app), band.getAddress())).data;
        waitFor(() -> java.util.Arrays.equals(expected, band.lastWrite(NabuBLE.UUID_SETTING, expected[0])));
    }

    /** The LED packet SettingQueueHelper builds for the stored settings reached the band. */
    void assertLedReached(BandStandIn band, SettingType packet, SettingType type, boolean on) throws Exception {
        BandSettings stored = NabuUtility.loadBandSettings(app);
        // getLED can return several queue items; each item's bytes must appear among all writes
        // the band recorded.
        for (Object item : SettingQueueHelper.getLED(app, stored, band.getAddress(), type, on)) {
            byte[] expected = ((BLEReadWriteQueue) item).data;
            waitFor(() -> band.getWrites().stream().anyMatch(w -> java.util.Arrays.equals(expected, w.data)));
        }
    }

    void registerOnServer(String bandId) throws Exception {
        // null means no answer yet. An error also sets a value, false, so waitFor ends instead of
        // waiting forever.
        final Boolean[] done = {null};
        new DeviceRequests().enqueueBandStatus(app, bandId, new BooleanCallback() {
            @Override public void onResult(Boolean result) { done[0] = result; }
            @Override public void onError(String error) { done[0] = false; }
        });
        waitFor(() -> done[0] != null);
    }

    NabuBand[] serverBands() throws Exception {
        // An error yields an empty array, so callers see zero bands instead of hanging.
        final NabuBand[][] bands = {null};
        new SessionRequests().enqueueBandDetails(app, new NabuBandsCallback() {
            @Override public void onResult(NabuBand[] result) { bands[0] = result; }
            @Override public void onError(String error) { bands[0] = new NabuBand[0]; }
        });
        waitFor(() -> bands[0] != null);
        return bands[0];
    }

    String pair(String address, String bandId) {
        Device device = new Device();
        device.mAddress = address;
        device.mDeviceId = bandId;
        // The model number and an empty scan record are set so the device is treated as a paired
        // band. The device then becomes the current one.
        device.mModelNumber = AppConstants.nabuModel;
        device.scanRecord = new byte[0];
        NabuUtility.addPairedDevice(app, device);
        AppSingleton.getInstance().setCurrentDeviceID(app, bandId);
        return bandId;
    }

    /** Pairs the band stand-in and connects to it until it is authenticated, as setup does. */
    BandStandIn connect() throws Exception {
        BandStandIn band = new BandStandIn("AA:00:00:00:14:01", "0A0014").install();
        pair(band.getAddress(), "0A0014");
        NabuUtility.saveBandSettingsForDevice(app, "0A0014", new BandSettings());
        // The connection starts after 100 ms. The wait covers connecting, and the 8 s idle covers
        // the authentication that follows, before settings are written.
        DeviceQueueSender.getInstance().pairDeviceDelayed(app, band.getAddress(), 100);
        waitFor(() -> AppSingleton.getInstance().getConnectedDevice().contains(band.getAddress()));
        idle(8000);
        return band;
    }

    void installApp(String packageName, String label) {
        // Registers a launcher activity for the MAIN and LAUNCHER query, carrying the given label,
        // so app lists built from that query show it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // Online sets a connected Wi-Fi network; offline sets no active network at all.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    void pump() {
        services.pump();
    }

    void idle(long millis) {
        services.idle(millis);
    }

    /** Lets the requests in flight come back: a second of real time with the main looper running. */
    void settle() throws Exception {
        // Real time is used because answers arrive from other threads. Each pass advances the main
        // looper by 50 ms and sleeps 10 ms, so one second gives roughly 80 to 100 passes.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        services.waitFor(condition);
    }
}
