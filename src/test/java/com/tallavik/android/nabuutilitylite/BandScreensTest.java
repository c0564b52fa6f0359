/*
 * Exercises the band screens against a paired, connected BandStandIn and the app's server,
 * checking both stored BandSettings and the exact packets written to the band. Each test first
 * calls connect, which installs the band, pairs it as setup would, saves default settings and
 * waits for the link and its first writes. Screens are opened through the main screen or directly,
 * and each controller is recorded so tearDown can destroy it. Waiting and idling go through a
 * shared StartedServices instance, which also runs started services. Broadcasts from the sync
 * service and DFU progress are collected by receivers registered in setUp for later assertions.
 */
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.ProcessState;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.services.StartedServices;
import com.tallavik.android.nabuutilitylite.bands.DeviceDetailFragment;
import com.tallavik.stubs.band.BandStandIn;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The band screens with a paired, connected band stand-in and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({"unchecked", "rawtypes"})
public class BandScreensTest {
    // Password for the user that setUp signs in fresh for each test.
    static final String PASSWORD = "secret-pass1";

    Application app;
    String userId;
    BandStandIn band;
    String bandId;
    // Runs and tracks the services the app starts; idle, waitFor and tearDown all go through it.
    final StartedServices services = new StartedServices();
    // Synchronized because the receiver can add while the test thread scans it in broadcastWith.
    final List<Intent> synapseBroadcasts = Collections.synchronizedList(new ArrayList<Intent>());
    // Progress values from DFU broadcasts, in order of arrival; the firmware test looks for 100
    // and -6 in it.
    final List<Integer> dfuProgress = new ArrayList<>();
    // Every activity controller opened by a test, so tearDown can pause, stop and destroy each of
    // them.
    final List<ActivityController> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears process-wide state left by an earlier test before the new user is signed in.
        ProcessState.reset();
        // Grants the Bluetooth and location permissions up front, so no screen stops at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        userId = StartedServices.signInNewUser(app, PASSWORD);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast is copied, so later changes to the intent do not alter what the
                // test reads back.
                synapseBroadcasts.add(new Intent(intent));
            }
        }, new IntentFilter(AppConstants.synapseServiceName));
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without the extra is recorded as 0.
                dfuProgress.add(intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0));
            }
        }, new IntentFilter("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS"));
    }

    @After
    public void tearDown() throws Exception {
        // Screens that finished by themselves throw when driven through the lifecycle again; that
        // exception is swallowed.
        for (ActivityController screen : screens) {
            try {
                screen.pause().stop().destroy(); // off the band event bus
            } catch (RuntimeException alreadyGone) {
                // finished by itself
            }
        }
        // Destroys each service the test started, so no service keeps running into the next test.
        for (ServiceController service : services.running.values()) {
            service.destroy();
        }
        // no band stays paired for work of this test still running, nor in the singleton
        com.tallavik.android.nabuutility.storage.AvroStorage.getInstance(app).reset(new Device());
        AppSingleton.getInstance().setCurrentDeviceID(app, "");
        // Gives work still running from this test time to end before the process state is reset.
        Thread.sleep(500);
        ProcessState.reset();
    }

    // ---- the details screen ----

    @Test
    public void detailsShowBatteryAndVersionAndSendTrackingTestNotificationAndReset() throws Exception {
        connect(new BandStandIn("C0:FF:EE:00:10:01", "NB00001001").withBattery(64));
        Activity details = fromMain(R.id.btnDeviceDetails, ActivityDeviceDetails.class);
        // The battery level arrives after a read from the band, so the test polls the label until
        // it shows 64%.
        waitFor(() -> "64%".equals(text(details, R.id.tvBattery)));
        assertEquals("1.4.2", text(details, R.id.tvVersion));
        assertEquals(app.getString(R.string.connected), text(details, R.id.tvStatus));

        ((Switch) details.findViewById(R.id.swData)).performClick();
        // The switch turns tracking off; after the idle the stored value must be 0 and the band's
        // last command 31 write must equal the packet SettingQueueHelper builds from those
        // settings.
        idle(1500);
        BandSettings settings = NabuUtility.loadBandSettingsForDevice(app, bandId);
        assertEquals(0, settings.FitnessDataTracking);
        assertArrayEquals(packet(SettingQueueHelper.getDataTracking(app, settings, band.getAddress())),
                band.lastWrite(NabuBLE.UUID_SETTING, 31));

        // The write count before the click, so sentText searches only writes caused by the test
        // notification.
        int before = band.getWrites().size();
        details.findViewById(R.id.llTestNotification).performClick();
        idle(2000);
        assertTrue("the test notification reaches the band", sentText(NabuBLE.UUID_NOTIFICATION, before, app.getString(R.string.app_name)));

        details.findViewById(R.id.rlReset).performClick();
        idle(1500);
        // Reset is checked as the last 0x55 command on the manufacturer-data characteristic.
        assertArrayEquals(packet(ManfacturerDataQueueHelper.getResetDevice(app, band.getAddress())),
                band.lastWrite(NabuBLE.UUID_MANUFACTURER_DATA, 0x55));
    }

    @Test
    public void renamedBandIsSavedAndUploaded() throws Exception {
        connect(new BandStandIn("C0:FF:EE:00:10:02", "NB00001002"));
        Activity details = fromMain(R.id.btnDeviceDetails, ActivityDeviceDetails.class);
        idle(2000);
        details.findViewById(R.id.rlRenameBand).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Evening walk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename counts as saved only after the sync service broadcasts an UPLOAD_COMPLETED
        // extra.
        waitFor(() -> broadcastWith("UPLOAD_COMPLETED") != null);
        assertEquals("Evening walk", details.getTitle().toString());
        idle(1000);
        // The new name must reach the band as a command 1 settings write.
        assertArrayEquals(packet(SettingQueueHelper.getBandName(app, "Evening walk", band.getAddress())), band.lastWrite(NabuBLE.UUID_SETTING, 1));

        // read back through the app's own download
        NabuUtility.deleteBandSettings(app, bandId);
        // Local settings are deleted first, so the name can only come back from the server's copy.
        NabuUtility.downloadSettings(app, bandId);
        waitFor(() -> broadcastWith("DOWNLOAD_COMPLETED") != null);
        assertEquals("Evening walk", NabuUtility.loadBandSettingsForDevice(app, bandId).BandName);

        // recreated (as on rotation), the screen keeps its one details fragment
        ActivityController<Activity> controller = screens.get(screens.size() - 1);
        controller.recreate();
        // After recreate, exactly one DeviceDetailFragment must sit in baseLayout; a second one
        // added on recreate would make the count 2.
        assertEquals(1, controller.get().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceDetailFragment && f.getId() == R.id.baseLayout).count());
    }

    @Test
    public void unpairedBandLeavesThePairedList() throws Exception {
        connect(new BandStandIn("C0:FF:EE:00:10:03", "NB00001003"));
        Activity details = fromMain(R.id.btnDeviceDetails, ActivityDeviceDetails.class);
        idle(2000);
        details.findViewById(R.id.rlUnpair).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1500);
        assertTrue(details.isFinishing());
        // No paired device may still carry the band's address.
        for (Device d : AppSingleton.getInstance().getPairedDeviceList(app)) {
            assertFalse(band.getAddress().equals(d.mAddress));
        }
        assertFalse("the link is closed", band.isConnected());
    }

    @Test
    public void screensOpenWhenTheBandHasNoStoredSettings() throws Exception {
        // Paired with no stored settings, and the last line of this block deletes any there may
        // be, so each screen must cope with missing settings.
        Device device = new Device();
        device.mAddress = "C0:FF:EE:00:10:0A";
        device.mDeviceId = "NB0000100A";
        device.mSerialNumber = "SN0123456789ABCDEF";
        device.scanRecord = new byte[0];
        pair(device);
        NabuUtility.deleteBandSettings(app, device.mDeviceId);
        Activity social = open(ActivitySocialSettings.class);
        ((Switch) social.findViewById(R.id.swHiFive)).performClick();
        ((Switch) social.findViewById(R.id.swPulse)).performClick();
        open(ActivitySleepMode.class);
        open(ActivityCustomizeNabu.class);
        // Personalize is the only one of these screens expected to finish at once without
        // settings.
        assertTrue("personalize closes without settings", open(ActivityPersonalize.class).isFinishing());
        // stored sleep times without a colon: the sleep screen still opens
        BandSettings settings = new BandSettings();
        settings.DeviceID = device.mDeviceId;
        // A start time with no colon; the sleep screen must still open with it.
        settings.DNDStart = "22";
        com.tallavik.android.nabuutility.storage.AvroStorage.getInstance(app).save(settings);
        open(ActivitySleepMode.class);

        // with no current band the firmware screen closes at once, without a firmware check
        AppSingleton.getInstance().setCurrentDeviceID(app, "");
        // Counts toasts before the open, so the assert below shows that the firmware screen shows
        // none.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        assertTrue(open(ActivityUpdateFirmware.class).isFinishing());
        assertEquals("no \"Device is empty\" error", toasts, org.robolectric.shadows.ShadowToast.shownToastCount());
    }

    // ---- firmware update ----

    @Test
    public void firmwareUpdateRunsFromDownloadToTheReadBackVersion() throws Exception {
        // The band and the paired record both report version 0.9.0, so an update to 1.0.0 is on
        // offer.
        connect(new BandStandIn("C0:FF:EE:00:10:05", "NB00001005").withFirmware((byte) 0, (byte) 9, (byte) 0), "0.9.0");
        Activity details = fromMain(R.id.btnDeviceDetails, ActivityDeviceDetails.class);
        waitFor(() -> details.findViewById(R.id.imgWarning).isShown()); // the firmware badge
        details.findViewById(R.id.rlUpdateFirmware).performClick();
        // The update screen's intent comes from the details screen, so it is built from that
        // intent and not from a fresh one.
        Intent update = shadowOf(details).getNextStartedActivity();
        ActivityUpdateFirmware screen = open(ActivityUpdateFirmware.class, update);
        waitFor(() -> screen.findViewById(R.id.llUpdateAvailable).isShown());
        // The change list begins with the offered version.
        assertTrue(text(screen, R.id.tvChanges).startsWith("1.0.0"));

        screen.findViewById(R.id.btnUpdate).performClick();
        // frameLayout3 appears only after the firmware is saved and its checksum checked.
        waitFor(() -> screen.findViewById(R.id.frameLayout3).isShown()); // saved, checksum checked: the USB check
        screen.findViewById(R.id.btnCheck).performClick();
        // With no USB power, checking must not show Install and must toast the USB message
        // instead.
        idle(1500);
        assertFalse("no install off USB power", screen.findViewById(R.id.btnInstall).isShown());
        assertEquals(app.getString(R.string.please_connect_your_nabu_x_to_a_powered_usb_port),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Reports USB power, so the next check shows Install.
        band.withUsb(true);
        screen.findViewById(R.id.btnCheck).performClick();
        waitFor(() -> screen.findViewById(R.id.btnInstall).isShown());
        screen.findViewById(R.id.btnInstall).performClick();
        // Up to 160 rounds of 50 ms, about 8 s of idle time, stopping early once a -6 progress
        // value arrives; each round advertises again so the scan can find the band in DFU mode.
        for (int i = 0; i < 160 && !dfuProgress.contains(-6); i++) {
            idle(50);
            band.advertise(-50); // the band in DFU mode is seen by the scan
        }
        assertTrue("progress shown: " + dfuProgress, dfuProgress.contains(100));
        assertEquals(100, ((android.widget.ProgressBar) screen.findViewById(R.id.uploadProgress)).getProgress());
        assertTrue(dfuProgress.contains(-6));
        // Idles 20 s to cover the reconnect 15 s after the upload and the version read that
        // follows.
        idle(20000); // the reconnect 15 s after the upload, then the version read again
        waitFor(() -> "1.0.0".equals(AppSingleton.getInstance().getCurrentDeviceFWVersion(app)));
        assertEquals(app.getString(R.string.your_nabu_is_up_to_date_), text(screen, R.id.tvUptoDate));
        screen.findViewById(R.id.btnOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hands the update screen's OK result back to the details screen, which must then show the
        // new version.
        shadowOf(details).receiveResult(update, Activity.RESULT_OK, null);
        assertEquals("1.0.0", text(details, R.id.tvVersion));
    }

    // ---- alarm, sleep mode, screens ----

    @Test
    public void alarmTimeAndRepeatDaysReachTheBand() throws Exception {
        connect(new BandStandIn("C0:FF:EE:00:10:06", "NB00001006"));
        ActivityAlarmMode alarm = fromMain(R.id.btnAlarm, ActivityAlarmMode.class);
        android.widget.TimePicker picker = alarm.findViewById(R.id.timePicker1);
        // Sets 6:45; the switch then turns the alarm on, and the stored hour and the band packet
        // are both checked.
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        ((Switch) alarm.findViewById(R.id.swAlarm)).performClick();
        idle(1500);
        BandSettings settings = NabuUtility.loadBandSettingsForDevice(app, bandId);
        assertEquals(1, settings.AlarmOn);
        assertEquals(6, settings.AlarmHour);
        assertAtBand(SettingQueueHelper.getAlarm(app, settings, band.getAddress()));

        alarm.findViewById(R.id.llRepeat).performClick();
        // The repeat screen is built from the intent the alarm screen started and recorded for
        // tearDown.
        ActivityController<ActivityRepeat> repeat = Robolectric.buildActivity(ActivityRepeat.class, shadowOf(alarm).getNextStartedActivity()).setup();
        screens.add(repeat);
        android.widget.ListView days = repeat.get().findViewById(R.id.list);
        // List positions start at Monday, so 0 is Monday and 4 is Friday.
        shadowOf(days).performItemClick(0); // Monday
        shadowOf(days).performItemClick(4); // Friday
        // Pausing the repeat screen is what saves the chosen days and sends the alarm again.
        repeat.pause();
        idle(1500);
        settings = NabuUtility.loadBandSettingsForDevice(app, bandId);
        assertEquals(1, settings.AlarmRepeatMonday);
        assertEquals(1, settings.AlarmRepeatFriday);
        assertEquals(0, settings.AlarmRepeatSunday);
        assertAtBand(SettingQueueHelper.getAlarm(app, settings, band.getAddress()));
    }

    @Test
    public void sleepModeTimesAndBlockedNotificationsReachTheBand() throws Exception {
        connect(new BandStandIn("C0:FF:EE:00:10:07", "NB00001007"));
        Activity sleep = fromMain(R.id.btnSleepMode, ActivitySleepMode.class);
        idle(1000);
        ((Switch) sleep.findViewById(R.id.swAss)).performClick();
        sleep.findViewById(R.id.rlStart).performClick();
        // The time dialog is the latest dialog shown; updateTime followed by OK stands for picking
        // 22:30.
        android.app.TimePickerDialog start = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        start.updateTime(22, 30);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        sleep.findViewById(R.id.rlEnd).performClick();
        android.app.TimePickerDialog end = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        end.updateTime(6, 15);
        end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1500);
        BandSettings settings = NabuUtility.loadBandSettingsForDevice(app, bandId);
        // Times are stored as two-digit hours and minutes with a colon, so 6:15 becomes "06:15".
        assertEquals("22:30", settings.DNDStart);
        assertEquals("06:15", settings.DNDEnd);
        assertAtBand(SettingQueueHelper.getSleepTime(app, settings, band.getAddress()));

        // app notifications and incoming calls are blocked at first; calls unblocked leaves app
        // notifications only (bit 0), then alarms only (bit 2)
        int[][] clicks = {{1}, {0, 2}};
        // Expected byte 2 of the command 0x18 settings packet after each round: 0x01 is bit 0
        // only, 0x04 is bit 2 only.
        int[] blocked = {0x01, 0x04};
        for (int i = 0; i < clicks.length; i++) {
            sleep.findViewById(R.id.rlBlockedNotification).performClick();
            AlertDialog block = (AlertDialog) ShadowDialog.getLatestDialog();
            // The list must be laid out before clickOnItem, otherwise the stored choices are not
            // yet shown.
            idle(100); // laid out, the list shows the stored choices
            for (int item : clicks[i]) {
                shadowOf(block).clickOnItem(item);
            }
            block.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(1500);
            assertEquals(blocked[i], band.lastWrite(NabuBLE.UUID_SETTING, 0x18)[2]);
        }
    }

    @Test
    public void screenOrderDraggedReachesTheBand() throws Exception {
        connect(new BandStandIn("C0:FF:EE:00:10:08", "NB00001008"));
        ActivityCustomizeNabu customize = fromMain(R.id.btnCustomize, ActivityCustomizeNabu.class);
        com.mobeta.android.dslv.DragSortListView list = customize.findViewById(R.id.lvApp);
        // The first active item before the drag; after it, the item must sit at index 1.
        String first = customize.activeItems.get(0);
        android.view.View row0 = list.getChildAt(0);
        android.view.View row1 = list.getChildAt(1);
        long t = android.os.SystemClock.uptimeMillis();
        float x = row0.getWidth() / 2f;
        // Touches down 5 px into row 0, then moves to 10 and 20 px into row 1, so row 0 is dragged
        // below row 1 before release.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, row0.getTop() + 5, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, row1.getTop() + 10, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, x, row1.getTop() + 20, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, x, row1.getTop() + 20, 0));
        idle(1500);
        assertEquals(first, customize.activeItems.get(1));
        BandSettings settings = NabuUtility.loadBandSettingsForDevice(app, bandId);
        // The new order must reach the band as the custom UI packet built from the saved settings.
        assertAtBand(SettingQueueHelper.getCustomUI(app, settings, band.getAddress()));
    }

    // ---- social settings ----

    @Test
    public void hiFivePulseAndASocialAppConnectedAndDisconnected() throws Exception {
        connect(new BandStandIn("C0:FF:EE:00:10:09", "NB00001009"));
        Activity social = fromMain(R.id.btnSocial, ActivitySocialSettings.class);
        idle(1000);
        ((Switch) social.findViewById(R.id.swHiFive)).performClick();
        ((Switch) social.findViewById(R.id.swPulse)).performClick();
        idle(1500);
        BandSettings settings = NabuUtility.loadBandSettingsForDevice(app, bandId);
        // Both switches were toggled, leaving Handshake 0 and Pulse 1, and the basic settings
        // packet must match them.
        assertEquals(0, settings.Handshake);
        assertEquals(1, settings.Pulse);
        assertAtBand(SettingQueueHelper.getBasicSettings(app, settings, band.getAddress()));
        // With hi-five off the Facebook switch is disabled, so the next line turns hi-five back on
        // before Facebook is tried.
        assertFalse("the social apps need hi-five", social.findViewById(R.id.swFacebook).isEnabled());
        ((Switch) social.findViewById(R.id.swHiFive)).performClick();

        ((Switch) social.findViewById(R.id.swFacebook)).performClick();
        idle(500);
        com.tallavik.android.nabuutilitylite.bands.SnsLoginDialog login =
                (com.tallavik.android.nabuutilitylite.bands.SnsLoginDialog) social.getFragmentManager().findFragmentByTag("SNSLOGIN");
        android.webkit.WebView web = login.getView().findViewById(R.id.webView1);
        // Feeds the callback URL to the login dialog's WebView client, as if the provider had
        // redirected there after sign-in.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://sns.service.example/auth/facebook/callback?ok", null);
        // Polls the server through facebook() until the entry reports status 1 and hasToken 1.
        waitFor(() -> facebook() != null && facebook().status == 1 && facebook().hasToken == 1);

        // the connected app's label opens its details
        waitFor(() -> {
            social.findViewById(R.id.tvFacebook).performClick();
            return shadowOf(social).peekNextStartedActivity() != null;
        });
        Intent connected = shadowOf(social).getNextStartedActivity();
        assertEquals(ActivityConnectedAccount.class.getName(), connected.getComponent().getClassName());
        ActivityConnectedAccount account = open(ActivityConnectedAccount.class, connected);
        assertEquals("Facebook", text(account, R.id.tvTitle));
        account.findViewById(R.id.tvPermission).performClick();
        Intent permission = shadowOf(account).getNextStartedActivity();
        Activity permissions = open(ActivityPermission.class, permission);
        assertEquals(app.getString(R.string.allow_handshake_to_post_facebook), text(permissions, R.id.tvPermission));
        // Disconnecting must clear the server's token, so hasToken drops to 0.
        account.findViewById(R.id.btnDisConnect).performClick();
        waitFor(() -> facebook() != null && facebook().hasToken == 0);
    }

    /** The facebook entry as the app's own request reads it from the server. */
    com.tallavik.android.nabuutility.models.SnsApplication facebook() throws Exception {
        final java.util.concurrent.atomic.AtomicReference<com.tallavik.android.nabuutility.models.SnsAppList> got = new java.util.concurrent.atomic.AtomicReference<>();
        new com.tallavik.android.nabuutility.requests.AppInfoRequests().enqueueGetSetting(app, userId, new com.tallavik.android.nabuutility.callbacks.GetSettingListener() {
            @Override
            public void onResult(com.tallavik.android.nabuutility.models.SnsAppList list) {
                got.set(list);
            }

            @Override
            public void onError(String error) {
                got.set(new com.tallavik.android.nabuutility.models.SnsAppList());
            }
        });
        waitFor(() -> got.get() != null);
        // A reply without a list, and a list without a "facebook" entry, both lead to null.
        if (got.get().appList != null) {
            for (com.tallavik.android.nabuutility.models.SnsApplication a : got.get().appList) {
                if ("facebook".equals(a.appId)) {
                    return a;
                }
            }
        }
        return null;
    }

    // ---- helpers ----

    void connect(BandStandIn standIn) throws Exception {
        // Uses version 1.4.2, the version the details test expects on screen.
        connect(standIn, "1.4.2");
    }

    /** Pairs the band as the setup leaves it (identity as its manufacturer data gave it) and connects. */
    void connect(BandStandIn standIn, String firmware) throws Exception {
        // install() returns the band to drive from here on.
        band = standIn.install();
        // The device id is the band's name without its first five characters.
        bandId = band.getDevice().getName().substring(5);
        Device device = new Device();
        device.mAddress = band.getAddress();
        device.mDeviceId = bandId;
        device.name = "Band " + bandId;
        device.mModelNumber = "BAND1\tREV2";
        device.mSKU = "BD-0001-EU";
        device.mSerialNumber = "SN0123456789ABCDEF";
        device.mFirmwareVersion = firmware;
        device.scanRecord = new byte[0];
        pair(device);
        BandSettings settings = new BandSettings();
        // Default menu and tracking on, saved before connecting, so the writes after
        // authentication use these settings.
        settings.getMenu().setDefaultMenu();
        settings.DeviceID = bandId;
        settings.FitnessDataTracking = 1;
        NabuUtility.saveBandSettingsForDevice(app, bandId, settings);
        // Asks the sender to pair after 100 ms, then waits until the address shows among the
        // connected devices.
        DeviceQueueSender.getInstance().pairDeviceDelayed(app, band.getAddress(), 100);
        waitFor(() -> AppSingleton.getInstance().getConnectedDevice().contains(band.getAddress()));
        idle(7000); // the clock and settings written after authentication
        // Pairs again after the connection work, so the paired list again holds only this device
        // and it is the current one.
        pair(device);
    }

    /** As ActivitySetup's completePairing: the band joins the paired list and becomes the current one. */
    void pair(Device device) {
        // Emptied first, so the paired list holds only this device.
        AppSingleton.getInstance().setPairedDeviceList(new ArrayList<Device>());
        NabuUtility.addPairedDevice(app, device);
        AppSingleton.getInstance().setCurrentDeviceID(app, device.mDeviceId);
    }

    /** The screen as the main screen's button opens it. */
    <T extends Activity> T fromMain(int button, Class<T> screen) {
        Activity main = open(ActivityMain.class);
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails the test if the button starts a different screen than expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume; the controller is recorded so tearDown can close
        // the screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The packet SettingQueueHelper builds is the last one of its command that reached the band. */
    void assertAtBand(Object queueItem) {
        BLEReadWriteQueue item = (BLEReadWriteQueue) queueItem;
        // Byte 0 of a packet is its command, masked to 0..255 so commands of 0x80 and above match
        // the unsigned value lastWrite expects.
        assertArrayEquals(item.data, band.lastWrite(item.mUuid, item.data[0] & 0xFF));
    }

    static byte[] packet(Object queueItem) {
        return ((BLEReadWriteQueue) queueItem).data;
    }

    /** Whether a write on the characteristic, from the given one on, carries the text. */
    boolean sentText(UUID uuid, int from, String text) {
        List<BandStandIn.Write> writes = band.getWrites();
        for (int i = from; i < writes.size(); i++) {
            // ISO-8859-1 maps each byte to one character, so the text can be searched for in raw
            // packet bytes.
            if (writes.get(i).uuid.equals(uuid) && new String(writes.get(i).data, java.nio.charset.StandardCharsets.ISO_8859_1).contains(text)) {
                return true;
            }
        }
        return false;
    }

    Intent broadcastWith(String extra) {
        // Iterating a synchronized list needs its lock held, because the receivers can add to it
        // at the same time.
        synchronized (synapseBroadcasts) {
            for (Intent i : synapseBroadcasts) {
                if (i.hasExtra(extra)) {
                    return i;
                }
            }
        }
        return null;
    }

    // Runs pending service work through the shared StartedServices.
    void pump() {
        services.pump();
    }

    void idle(long millis) {
        // Advances time by the given milliseconds through StartedServices, so looper tasks and
        // started services both run.
        services.idle(millis);
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls the condition through StartedServices while letting services and the looper make
        // progress.
        services.waitFor(condition);
    }
}
