/*
 * Runs NabuUtility and SettingQueueHelper inside a Robolectric NabuApplication, whose onCreate has
 * already run when each test starts. setUp clears the process-wide singletons so the paired band,
 * current band and bus subscribers of earlier tests don't carry over; prefs and files are new per
 * test anyway. The tests build band packets from a profile and settings, decode raw band bytes,
 * store settings per band id, schedule the service alarms, handle a DND indication from a paired
 * band, and export stored fitness and sleep records as JSON.
 */
package com.tallavik.android.nabuutility.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.tallavik.android.ble.events.app.SettingIndicationReceivedEvent;
import com.tallavik.android.ble.model.BLEReadWriteQueue;
import com.tallavik.android.ble.queue.helpers.SettingQueueHelper;
import com.tallavik.android.nabuutility.application.NabuApplication;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.ProcessState;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.UserData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The unit and time conversions in the band packets, the band settings kept per band, and the
 * jobs NabuUtility starts: alarms, phone notifications to the bands, the band's DND state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NabuApplication.class)
public class NabuUtilityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ProcessState.reset();
    }

    @Test
    public void bioPacketCarriesImperialProfileInCentimetresAndKilograms() {
        UserData user = new UserData();
        user.SetFitnessUnit(FitnessUnit.Imperial);
        user.SetHeight(70f);   // inches: 5 ft 10 in = 177.8 cm
        user.SetWeight(154f);  // pounds: 69.85 kg
        // getBioData hands back a queue entry; the cast exposes its raw packet, of which only the
        // first six bytes are checked.
        byte[] data = ((BLEReadWriteQueue) SettingQueueHelper.getBioData(context, user, "AA:BB:CC:DD:EE:FF")).data;
        // 177.8 cm becomes 177 and 69.85 kg becomes 69, so the fractions are dropped, not rounded;
        // 177 is above 127 and needs the byte cast.
        assertArrayEquals(new byte[] {2, 20, 0, (byte) 177, 0, 69}, java.util.Arrays.copyOf(data, 6));
    }

    @Test
    public void clockFormatZeroFollowsThePhones24HourSetting() {
        BandSettings settings = new BandSettings();
        // With ClockFormat 0 the 24-hour bit, 0x40 of data[3], follows the phone's TIME_12_24
        // setting: set for "24", clear for "12".
        settings.ClockFormat = 0;
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals(0x40, ((BLEReadWriteQueue) SettingQueueHelper.getBasicSettings(context, settings, "A")).data[3] & 0x40);
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertEquals(0, ((BLEReadWriteQueue) SettingQueueHelper.getBasicSettings(context, settings, "A")).data[3] & 0x40);
    }

    @Test
    public void bandValuesDecode() {
        // toShort reads the two bytes big-endian: 0x01 * 256 + 0x2C = 300.
        assertEquals(300, NabuUtility.toShort((byte) 0x01, (byte) 0x2C));
        // The result is unsigned, so 0xFF 0xFF gives 65535, not -1.
        assertEquals(65535, NabuUtility.toShort((byte) 0xFF, (byte) 0xFF));
        // Each byte is written as a decimal number, joined by dots.
        assertEquals("1.2.13", NabuUtility.bytesToDottedString(new byte[] {1, 2, 13}));
        // Only the text before the first tab is returned.
        assertEquals("TB01", NabuUtility.firstTabField("TB01\trev2".getBytes()));
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(NabuUtility.getPreviousDayStartMillis());
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(today.get(Calendar.DAY_OF_YEAR), yesterday.get(Calendar.DAY_OF_YEAR));
        // None of the three fields can be negative, so a zero sum means the start of yesterday is
        // exactly midnight.
        assertEquals(0, yesterday.get(Calendar.HOUR_OF_DAY) + yesterday.get(Calendar.MINUTE) + yesterday.get(Calendar.SECOND));
    }

    @Test
    public void settingsAreKeptPerBand() {
        BandSettings first = new BandSettings();
        first.Brightness = 1;
        BandSettings second = new BandSettings();
        second.Brightness = 3;
        NabuUtility.saveBandSettingsForDevice(context, "BAND1", first);
        NabuUtility.saveBandSettingsForDevice(context, "BAND2", second);
        first.Brightness = 2;
        // Saving again under BAND1 replaces its settings and leaves BAND2's alone.
        NabuUtility.saveBandSettingsForDevice(context, "BAND1", first);
        assertEquals(2, NabuUtility.loadBandSettingsForDevice(context, "BAND1").Brightness);
        assertEquals(3, NabuUtility.loadBandSettingsForDevice(context, "BAND2").Brightness);
        NabuUtility.deleteBandSettings(context, "BAND1");
        // Deleting one band's settings makes its load return null; the other band keeps its own.
        assertNull(NabuUtility.loadBandSettingsForDevice(context, "BAND1"));
        assertEquals(3, NabuUtility.loadBandSettingsForDevice(context, "BAND2").Brightness);
    }

    private static final String MAC = "AA:BB:CC:DD:EE:01";

    /**
     * Records one paired band at MAC with id BAND1, makes it the current band, and saves settings
     * with the given Pulse; the current band is set first because saveBandSettings is given no
     * band id.
     */
    private void pairBand(int pulse) {
        Device device = new Device();
        device.mAddress = MAC;
        device.mDeviceId = "BAND1";
        device.name = "Wrist";
        device.scanRecord = new byte[0];
        NabuUtility.addPairedDevice(context, device);
        AppSingleton.getInstance().setCurrentDeviceID(context, "BAND1");
        BandSettings settings = new BandSettings();
        settings.Pulse = pulse;
        NabuUtility.saveBandSettings(context, settings);
    }

    @Test
    public void startSetsTheUploadAndFitnessAlarmsAndPulseFollowsTheSetting() {
        ShadowAlarmManager alarms = org.robolectric.Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());   // NabuApplication.onCreate
        pairBand(1);
        // With Pulse 1 the call adds a third alarm, for PulseService.
        NabuUtility.setPulseAlarm(context, true);
        List<String> services = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The alarm's PendingIntent is read back through its shadow to find the service it
            // starts.
            services.add(org.robolectric.Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
        }
        // Sorted so the check doesn't depend on the order in which alarms were scheduled.
        Collections.sort(services);
        assertEquals("[com.tallavik.android.nabuutility.services.FitnessProcessService, "
                + "com.tallavik.android.nabuutility.services.NabuUploadService, "
                + "com.tallavik.android.nabuutility.services.PulseService]", services.toString());
        BandSettings off = NabuUtility.loadBandSettings(context);
        off.Pulse = 0;
        NabuUtility.saveBandSettings(context, off);
        // With Pulse 0 the same call leaves only the two startup alarms, so the pulse alarm goes
        // even though true is passed.
        NabuUtility.setPulseAlarm(context, true);
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bandReportingDndStoresItAndShowsItOnThePhone() {
        pairBand(0);
        // The indication comes from MAC, which pairBand tied to BAND1, so the DND state it carries
        // is stored in BAND1's settings and a notification is shown on the phone.
        NabuUtility.handleSettingIndication(context, new SettingIndicationReceivedEvent(MAC, new byte[] {3, 5, 0x40, 0, 0x10}));
        assertEquals(1, NabuUtility.loadBandSettingsForDevice(context, "BAND1").DND);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, manager.getActiveNotifications().length);
        // This notification id is what isConnectedDevice later checks against the set of connected
        // addresses.
        int id = manager.getActiveNotifications()[0].getId();
        AppSingleton.getInstance().getConnectedDevice().add(MAC);
        assertTrue(NabuUtility.isConnectedDevice(id));
        NabuUtility.cancelNotifications(context, MAC);
        assertEquals(0, manager.getActiveNotifications().length);
        AppSingleton.getInstance().getConnectedDevice().remove(MAC);
        // isConnectedDevice reads the connected set at each call: true while MAC is in it, false
        // once it is removed.
        assertFalse(NabuUtility.isConnectedDevice(id));
    }

    @Test
    public void thirdPartyJsonCarriesTheBandsRecordsFromTheStartTime() throws Exception {
        com.tallavik.android.nabuutility.models.db.Fitness early = new com.tallavik.android.nabuutility.models.db.Fitness();
        early.deviceId = "BAND1";
        early.recordTimeStamp = 600;
        com.tallavik.android.nabuutility.models.db.Fitness late = new com.tallavik.android.nabuutility.models.db.Fitness();
        late.deviceId = "BAND1";
        late.recordTimeStamp = 900;
        late.steps = 120;
        late.calories = 8;
        late.distance = 95;
        com.tallavik.android.nabuutility.storage.FitnessStore.getInstance(context).save(early);
        com.tallavik.android.nabuutility.storage.FitnessStore.getInstance(context).save(late);
        // Only BAND1's records from time 700 on are returned, so the record at 600 is dropped and
        // the one at 900 kept.
        org.json.JSONArray fitness = new org.json.JSONArray(NabuUtility.getFitnessJson(context, "BAND1", 700));
        assertEquals(1, fitness.length());
        // The data array holds steps, a field left at 0, calories and distance, in that order.
        assertEquals("[120,0,8,95]", fitness.getJSONObject(0).getJSONArray("data").toString());
        com.tallavik.android.nabuutility.models.NabuSleepTracker sleep = new com.tallavik.android.nabuutility.models.NabuSleepTracker();
        sleep.band_id = "BAND1";
        sleep.start_time = 800;
        sleep.setRawDataInMinutes("0110");
        com.tallavik.android.nabuutility.storage.AvroStorage.getInstance(context).save(sleep);
        org.json.JSONArray sessions = new org.json.JSONArray(NabuUtility.getSleepJson(context, "BAND1", 700));
        assertEquals("0110", sessions.getJSONObject(0).getString("data_in_minutes"));
        // With 801 the session that started at 800 is left out, so sleep sessions are filtered by
        // their start time.
        assertEquals(0, new org.json.JSONArray(NabuUtility.getSleepJson(context, "BAND1", 801)).length());
    }
}
