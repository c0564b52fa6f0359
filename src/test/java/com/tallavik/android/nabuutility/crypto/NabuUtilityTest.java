package com.tallavik.android.nabuutility.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.provider.Settings;

import com.tallavik.android.ble.model.BLEReadWriteQueue;
import com.tallavik.android.ble.queue.helpers.SettingQueueHelper;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.UserData;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The unit and time conversions in the band packets, and the band settings kept per band. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NabuUtilityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bioPacketCarriesImperialProfileInCentimetresAndKilograms() {
        UserData user = new UserData();
        user.SetFitnessUnit(FitnessUnit.Imperial);
        user.SetHeight(70f);   // inches: 5 ft 10 in = 177.8 cm
        user.SetWeight(154f);  // pounds: 69.85 kg
        byte[] data = ((BLEReadWriteQueue) SettingQueueHelper.getBioData(context, user, "AA:BB:CC:DD:EE:FF")).data;
        assertArrayEquals(new byte[] {2, 20, 0, (byte) 177, 0, 69}, java.util.Arrays.copyOf(data, 6));
    }

    @Test
    public void clockFormatZeroFollowsThePhones24HourSetting() {
        BandSettings settings = new BandSettings();
        settings.ClockFormat = 0;
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals(0x40, ((BLEReadWriteQueue) SettingQueueHelper.getBasicSettings(context, settings, "A")).data[3] & 0x40);
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertEquals(0, ((BLEReadWriteQueue) SettingQueueHelper.getBasicSettings(context, settings, "A")).data[3] & 0x40);
    }

    @Test
    public void bandValuesDecode() {
        assertEquals(300, NabuUtility.toShort((byte) 0x01, (byte) 0x2C));
        assertEquals(65535, NabuUtility.toShort((byte) 0xFF, (byte) 0xFF));
        assertEquals("1.2.13", NabuUtility.bytesToDottedString(new byte[] {1, 2, 13}));
        assertEquals("TB01", NabuUtility.firstTabField("TB01\trev2".getBytes()));
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(NabuUtility.getPreviousDayStartMillis());
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(today.get(Calendar.DAY_OF_YEAR), yesterday.get(Calendar.DAY_OF_YEAR));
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
        NabuUtility.saveBandSettingsForDevice(context, "BAND1", first);
        assertEquals(2, NabuUtility.loadBandSettingsForDevice(context, "BAND1").Brightness);
        assertEquals(3, NabuUtility.loadBandSettingsForDevice(context, "BAND2").Brightness);
        NabuUtility.deleteBandSettings(context, "BAND1");
        assertNull(NabuUtility.loadBandSettingsForDevice(context, "BAND1"));
        assertEquals(3, NabuUtility.loadBandSettingsForDevice(context, "BAND2").Brightness);
    }
}
