/*
 * Checks AvroStorage against the app's private data directory. Band settings saved through it keep
 * one record per band. Files written by hand with Avro's generic writer in an older record layout
 * still load, with renamed fields mapped, missing fields left at their defaults and DeviceID taken
 * from SerialNumber. Each test writes or reads data/BandSettings.avro or data/Device.avro.
 */
package com.tallavik.android.nabuutility.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;


import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.xml.models.BandSettings;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.SchemaBuilder;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Band settings kept per band in data/BandSettings.avro, and the fallback for files of an older layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AvroStorageTest {

    /**
     * Sets only the band id and brightness; with brightness 0 the same helper serves as the key
     * for indexOf, so those lookups find the stored record only if BandSettings equality does not
     * depend on Brightness.
     */
    private static BandSettings settings(String deviceId, int brightness) {
        BandSettings s = new BandSettings();
        s.DeviceID = deviceId;
        s.Brightness = brightness;
        return s;
    }

    @Test
    public void eachBandKeepsOneRecordAndASaveReplacesIt() {
        Context context = RuntimeEnvironment.getApplication();
        AvroStorage storage = AvroStorage.getInstance(context);
        BandSettings first = settings("D1", 1);
        first.BlockIncomingCall = 0;
        first.DoubleTapAction = 3;
        storage.save(first);
        storage.save(settings("D2", 2));
        // D1 again: this save replaces the first D1 record, so two records remain rather than
        // three.
        storage.save(settings("D1", 3));

        // The empty instance only tells load which record type to read.
        List<BandSettings> stored = storage.load(new BandSettings());
        assertEquals(2, stored.size());
        assertEquals(3, stored.get(stored.indexOf(settings("D1", 0))).Brightness);
        assertEquals(2, stored.get(stored.indexOf(settings("D2", 0))).Brightness);
    }

    @Test
    public void aFileOfAnOlderLayoutIsReadThroughItsStoredNames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Builds the older layout in this field order, ints first and the four strings last; the
        // names are those stored in the file, such as BandDoubleTap, not the current field names.
        SchemaBuilder.FieldAssembler<Schema> fields = SchemaBuilder.record("BandSettings").fields();
        for (String name : new String[] {"WristPlacement", "Brightness", "Gesture", "ScreenTimeOut", "Vibration",
                "BandToBand", "Handshake", "FitnessDataTracking", "Biodata", "Sleep", "SleepMode", "ShakeToDismiss",
                "Pulse", "ClockFormat", "ScrollingSpeed", "AutomaticSleepStart", "DisplayUnit", "ClockReturn",
                "FitnessDataOnNabu", "AlarmOn", "AlarmHour", "BandDoubleTap", "BlockIncommingCall", "BlockAlarm",
                "BlockAppNotification"}) {
            fields = fields.requiredInt(name);
        }
        Schema old = fields.requiredString("BandName").requiredString("DNDStart").requiredString("DNDEnd")
                .requiredString("SerialNumber").endRecord();
        GenericRecord record = new GenericData.Record(old);
        for (Schema.Field f : old.getFields()) {
            // Every field gets 1 or "x" by its type so the record is complete before the chosen
            // fields are overwritten below.
            record.put(f.name(), f.schema().getType() == Schema.Type.INT ? 1 : "x");
        }
        record.put("AlarmHour", 6);
        record.put("BandDoubleTap", 2);
        record.put("BlockIncommingCall", 0);
        record.put("SerialNumber", "SN1");
        DataFileWriter<GenericRecord> writer = new DataFileWriter<>(new GenericDatumWriter<GenericRecord>(old));
        // The same file name in the data directory that AvroStorage reads, so load meets this file
        // in the older layout.
        writer.create(old, new File(context.getDir("data", Context.MODE_PRIVATE), "BandSettings.avro"));
        writer.append(record);
        writer.close();

        List<BandSettings> stored = AvroStorage.getInstance(context).load(new BandSettings());
        assertEquals(1, stored.size());
        BandSettings s = stored.get(0);
        // The stored BandDoubleTap and BlockIncommingCall values land in DoubleTapAction and
        // BlockIncomingCall.
        assertEquals(2, s.DoubleTapAction);
        assertEquals(0, s.BlockIncomingCall);
        // AlarmMinute is missing: it and the alarm fields after it keep their defaults.
        assertEquals(6, s.AlarmHour);
        assertEquals(0, s.AlarmMinute);
        // No light fields: the defaults 1, 2, 3. No DeviceID: the serial number stands in.
        assertEquals(3, s.IncomingCallLight);
        assertEquals("SN1", s.DeviceID);
        // Model is absent from the older layout and loads as an empty string.
        assertEquals("", s.Model);

        // Saving the loaded record rewrites the file in the current layout, which then reads directly.
        AvroStorage.getInstance(context).reset(s);
        AvroStorage.getInstance(context).save(s);
        assertEquals("SN1", AvroStorage.getInstance(context).load(new BandSettings()).get(0).DeviceID);
    }

    @Test
    public void eachDeviceOfAnOlderLayoutKeepsItsOwnScanRecord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Schema old = SchemaBuilder.record("Device").fields().requiredString("macAddress")
                .requiredString("serialNumber").requiredString("deviceId").requiredString("name")
                .requiredString("fwVersion").requiredString("hwVersion").requiredString("modelNumber")
                .requiredString("sku").requiredBoolean("isLatestVersion").requiredBytes("scanRecord").endRecord();
        DataFileWriter<GenericRecord> writer = new DataFileWriter<>(new GenericDatumWriter<GenericRecord>(old));
        writer.create(old, new File(context.getDir("data", Context.MODE_PRIVATE), "Device.avro"));
        // Scan records of different lengths, three bytes and one, so a record that got the other's
        // bytes fails the checks.
        byte[][] scans = {{1, 2, 3}, {9}};
        for (int i = 0; i < scans.length; i++) {
            GenericRecord record = new GenericData.Record(old);
            // Every field is first set to a string, so the boolean and bytes fields are then
            // replaced with values of their own types before append.
            for (Schema.Field f : old.getFields()) {
                record.put(f.name(), "A" + i);
            }
            record.put("isLatestVersion", true);
            record.put("scanRecord", ByteBuffer.wrap(scans[i]));
            writer.append(record);
        }
        writer.close();

        List<Device> stored = AvroStorage.getInstance(context).load(new Device());
        assertEquals(2, stored.size());
        // Records come back in the order written; the second one's macAddress A1 lands in
        // mAddress.
        assertEquals("A1", stored.get(1).mAddress);
        assertArrayEquals(scans[0], stored.get(0).scanRecord);
        assertArrayEquals(scans[1], stored.get(1).scanRecord);
    }
}
