/*
 * Keeps objects in Avro container files under the app's private "data" directory, one file per
 * class named after the class's simple name plus ".avro", with schemas derived by reflection. load
 * reads every record of a class; when the stored schema no longer fits the class, it rebuilds
 * Device and BandSettings records field by field from generic records, trying current and older
 * field names and filling defaults for fields older files lack. save appends a new object or, when
 * an equal object is already stored, rewrites the whole file, so identity rests on the class's
 * equals. reset replaces a class's file with an empty one.
 */
package com.tallavik.android.nabuutility.storage;

import android.content.Context;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.xml.models.BandSettings;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.avro.AvroTypeException;
import org.apache.avro.Schema;
import org.apache.avro.file.DataFileReader;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.reflect.ReflectData;
import org.apache.avro.reflect.ReflectDatumReader;
import org.apache.avro.reflect.ReflectDatumWriter;
import org.apache.avro.util.Utf8;

public final class AvroStorage {
    /**
     * Path of the private data directory ending in a separator, so a file name can be appended
     * straight onto it.
     */
    private String directory;
    private static AvroStorage instance = null;

    private AvroStorage(String dir) {
        directory = dir;
    }

    public static AvroStorage getInstance(Context context) {
        // getDir creates the "data" directory if it is absent; MODE_PRIVATE limits it to this app.
        return (instance == null) ? new AvroStorage(context.getDir("data", Context.MODE_PRIVATE) + File.separator) : instance;
    }

    /**
     * Returns every stored record of t's class; t supplies only the class and picks the legacy
     * branch, and its field values are not read. With no file the list is empty; after an
     * exception in the first attempt the list keeps whatever records were read before it.
     */
    public final <T> ArrayList<T> load(T t) {
        ArrayList<T> list = new ArrayList<T>(2);
        // Example: a Device is kept in the data directory as "Device.avro". Two classes with the
        // same simple name in different packages map to the same file.
        final String filename = this.directory + t.getClass().getSimpleName() + ".avro";

        if ((new File(filename).exists())) {
            try {
                // The class's reflect schema is the reader schema; Avro resolves the file's writer
                // schema against it and throws AvroTypeException when the two cannot be
                // reconciled, which sends control to the legacy branch.
                Schema tmpSchema = ReflectData.get().getSchema(t.getClass());
                ReflectDatumReader<T> reader = new ReflectDatumReader<T>(tmpSchema);
                DataFileReader<T> dataFile = new DataFileReader<T>(new File(filename), reader);

                // next() without an argument builds a new object per record, so every list element
                // is a separate instance.
                while (dataFile.hasNext()) {
                    list.add(dataFile.next());
                }
                dataFile.close();
            } catch (AvroTypeException e) {
                // The stored schema no longer matches the class: read the records generically,
                // falling back to older field names where needed
                Schema tmpSchema = ReflectData.get().getSchema(t.getClass());
                ReflectDatumReader<T> reader = new ReflectDatumReader<T>(tmpSchema);
                // Only Device and BandSettings have legacy readers; any other class gets nothing
                // from this branch. Exceptions other than IOException raised in this branch leave
                // load, because the later catch (Exception) guards only the first attempt.
                if (t instanceof Device) {
                    // With no reader schema, the generic reader uses the file's own schema, so
                    // every stored field can be fetched by its stored name.
                    DatumReader<GenericRecord> genericReader = new GenericDatumReader<GenericRecord>();
                    try {
                        DataFileReader<GenericRecord> dataFile = new DataFileReader<GenericRecord>(new File(filename), genericReader);
                        // One record object is refilled by next(record) for every row instead of a
                        // new one being built each time.
                        GenericRecord genericRecord = new GenericData.Record(dataFile.getSchema());
                        while (dataFile.hasNext()) {
                            dataFile.next(genericRecord);
                            String macAddress;
                            try {
                                // The m-prefixed name is tried first; if that field is absent or
                                // not a string, the lookup, cast or toString throws and the catch
                                // reads the older plain name. If both fail, the exception leaves
                                // load.
                                macAddress = ((Utf8) genericRecord.get("mAddress")).toString();
                            } catch (Exception e1) {
                                macAddress = ((Utf8) genericRecord.get("macAddress")).toString();
                            }

                            String serialNumber;
                            try {
                                serialNumber = ((Utf8) genericRecord.get("mSerialNumber")).toString();
                            } catch (Exception e1) {
                                serialNumber = ((Utf8) genericRecord.get("serialNumber")).toString();
                            }

                            String deviceId;
                            try {
                                deviceId = ((Utf8) genericRecord.get("mDeviceId")).toString();
                            } catch (Exception e1) {
                                deviceId = ((Utf8) genericRecord.get("deviceId")).toString();
                            }

                            // name has a single field name and no fallback, so every stored record
                            // must carry it.
                            String deviceName = ((Utf8) genericRecord.get("name")).toString();

                            // Starts empty so a record with neither firmware field still loads;
                            // that failure is only printed.
                            String fwVersion = "";
                            try {
                                fwVersion = ((Utf8) genericRecord.get("mFirmwareVersion")).toString();
                            } catch (Exception e2){
                                try {
                                    fwVersion = ((Utf8) genericRecord.get("fwVersion")).toString();
                                } catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }

                            String hwVersion;
                            try {
                                hwVersion = ((Utf8) genericRecord.get("mHardwareVersion")).toString();
                            } catch (Exception e1) {
                                hwVersion = ((Utf8) genericRecord.get("hwVersion")).toString();
                            }

                            String modelNumber;
                            try {
                                modelNumber = ((Utf8) genericRecord.get("mModelNumber")).toString();
                            } catch (Exception e1) {
                                modelNumber = ((Utf8) genericRecord.get("modelNumber")).toString();
                            }

                            String sku;
                            try {
                                sku = ((Utf8) genericRecord.get("mSKU")).toString();
                            } catch (Exception e1) {
                                sku = ((Utf8) genericRecord.get("sku")).toString();
                            }

                            // Read under one name only; a missing or null value makes the unboxing
                            // cast throw, and scanRecord must be non-null for the copy below.
                            boolean isLatestVersion = (boolean)genericRecord.get("isLatestVersion");

                            ByteBuffer scanRecord = (ByteBuffer)genericRecord.get("scanRecord");

                            Device device = new Device();
                            device.mAddress = macAddress;
                            device.mSerialNumber = serialNumber;
                            device.mDeviceId = deviceId;
                            device.name = deviceName;
                            device.mFirmwareVersion = fwVersion;
                            device.mHardwareVersion = hwVersion;
                            device.mModelNumber = modelNumber;
                            device.mSKU = sku;
                            device.isLatestVersion = isLatestVersion;
                            // Only the bytes between the buffer's position and limit are copied,
                            // because the next read reuses the same buffer.
                            byte[] scanBytes = new byte[scanRecord.remaining()];
                            scanRecord.duplicate().get(scanBytes);
                            device.scanRecord = scanBytes;

                            // The unchecked cast matches because this branch runs only when t is a
                            // Device.
                            list.add((T) device);
                        }

                    } catch (IOException e1) {
                        // Logged and not rethrown: load then returns the records added before the
                        // I/O error.
                        Logger2.logError("Avro Casting Fail");
                        e1.printStackTrace();
                    }

                } else if (t instanceof BandSettings) {
                    DatumReader<GenericRecord> genericReader = new GenericDatumReader<GenericRecord>();
                    try {
                        DataFileReader<GenericRecord> dataFile = new DataFileReader<GenericRecord>(new File(filename), genericReader);
                        GenericRecord genericRecord = new GenericData.Record(dataFile.getSchema());
                        while (dataFile.hasNext()) {
                            dataFile.next(genericRecord);
                            // These fields, the band name, DND times and serial number are
                            // required: a missing one makes the cast or toString throw, and the
                            // exception leaves load.
                            int wristPlacement = (int) genericRecord.get("WristPlacement");
                            int brightness = (int) genericRecord.get("Brightness");
                            int gesture = (int) genericRecord.get("Gesture");
                            int screenTimeOut = (int) genericRecord.get("ScreenTimeOut");
                            int vibration = (int) genericRecord.get("Vibration");
                            int bandToBand = (int) genericRecord.get("BandToBand");
                            int handshake = (int) genericRecord.get("Handshake");
                            int fitnessDataTracking = (int) genericRecord.get("FitnessDataTracking");
                            int biodata = (int) genericRecord.get("Biodata");
                            int sleep = (int) genericRecord.get("Sleep");
                            int sleepMode = (int) genericRecord.get("SleepMode");
                            int shakeToDismiss = (int) genericRecord.get("ShakeToDismiss");
                            int pulse = (int) genericRecord.get("Pulse");
                            int clockFormat = (int) genericRecord.get("ClockFormat");
                            int scrollingSpeed = (int) genericRecord.get("ScrollingSpeed");
                            int automaticSleepStart = (int) genericRecord.get("AutomaticSleepStart");
                            int displayUnit = (int) genericRecord.get("DisplayUnit");
                            int clockReturn = (int) genericRecord.get("ClockReturn");
                            int fitnessDataOnNabu = (int) genericRecord.get("FitnessDataOnNabu");
                            String bandName = ((Utf8) genericRecord.get("BandName")).toString();
                            String dndStart = ((Utf8) genericRecord.get("DNDStart")).toString();
                            String dndEnd = ((Utf8) genericRecord.get("DNDEnd")).toString();
                            String serialNumber = ((Utf8) genericRecord.get("SerialNumber")).toString();
                            // Defaults for files that predate the alarm fields: off, 9:00, no
                            // repeat days. The reads share one try, so the first missing field
                            // keeps its default and the defaults of all fields read after it.
                            // Example: if AlarmRepeatFriday is missing, AlarmOn through
                            // AlarmRepeatSaturday keep their stored values while Friday through
                            // Monday stay 0.
                            int alarmOn = 0;
                            int alarmHour = 9;
                            int alarmMinute = 0;
                            int alarmRepeatSunday = 0;
                            int alarmRepeatSaturday = 0;
                            int alarmRepeatFriday = 0;
                            int alarmRepeatThursday = 0;
                            int alarmRepeatWednesday = 0;
                            int alarmRepeatTuesday = 0;
                            int alarmRepeatMonday = 0;
                            try {
                                alarmOn = (int) genericRecord.get("AlarmOn");
                                alarmHour = (int) genericRecord.get("AlarmHour");
                                alarmMinute = (int) genericRecord.get("AlarmMinute");
                                alarmRepeatSunday = (int) genericRecord.get("AlarmRepeatSunday");
                                alarmRepeatSaturday = (int) genericRecord.get("AlarmRepeatSaturday");
                                alarmRepeatFriday = (int) genericRecord.get("AlarmRepeatFriday");
                                alarmRepeatThursday = (int) genericRecord.get("AlarmRepeatThursday");
                                alarmRepeatWednesday = (int) genericRecord.get("AlarmRepeatWednesday");
                                alarmRepeatTuesday = (int) genericRecord.get("AlarmRepeatTuesday");
                                alarmRepeatMonday = (int) genericRecord.get("AlarmRepeatMonday");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // Light defaults are 1, 2 and 3 and follow the same rule: if only
                            // NotificationLight is missing, AlarmLight keeps its stored value and
                            // the other two keep their defaults.
                            int alarmLight = 1;
                            int notificationLight = 2;
                            int incomingCallLight = 3;
                            try {
                                alarmLight = (int) genericRecord.get("AlarmLight");
                                notificationLight = (int) genericRecord.get("NotificationLight");
                                incomingCallLight = (int) genericRecord.get("IncomingCallLight");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            String deviceId = "";
                            String model = "";
                            try {
                                deviceId = ((Utf8) genericRecord.get("DeviceID")).toString();
                                model = ((Utf8) genericRecord.get("Model")).toString();
                            } catch (Exception e1){
                                e1.printStackTrace();
                                // This runs when either DeviceID or Model fails, so deviceId
                                // becomes the serial number even when DeviceID itself was read;
                                // model stays empty in both cases.
                                deviceId = serialNumber;
                            }
                            int bandDoubleTap = 0;
                            try {
                                bandDoubleTap = (int) genericRecord.get("BandDoubleTap");
                            } catch (Exception e1){
                                e1.printStackTrace();
                            }
                            int blockIncomingCall = 1;
                            int blockAlarm = 0;
                            int blockAppNotification = 1;
                            try {
                                // Looked up as "BlockIncommingCall", so the stored field must
                                // carry that exact spelling or all three block defaults (1, 0, 1)
                                // are used.
                                blockIncomingCall = (int) genericRecord.get("BlockIncommingCall");
                                blockAlarm = (int) genericRecord.get("BlockAlarm");
                                blockAppNotification = (int) genericRecord.get("BlockAppNotification");
                            } catch (Exception e1){
                                e1.printStackTrace();
                            }
                            BandSettings bandSetting = new BandSettings();
                            bandSetting.WristPlacement = wristPlacement;
                            bandSetting.Brightness = brightness;
                            bandSetting.BandName = bandName;
                            bandSetting.DNDStart = dndStart;
                            bandSetting.DNDEnd = dndEnd;
                            bandSetting.Gesture = gesture;
                            bandSetting.ScreenTimeOut = screenTimeOut;
                            bandSetting.Vibration = vibration;
                            bandSetting.SerialNumber = serialNumber;
                            bandSetting.BandToBand = bandToBand;
                            bandSetting.Handshake = handshake;
                            bandSetting.FitnessDataTracking = fitnessDataTracking;
                            bandSetting.Biodata = biodata;
                            bandSetting.Sleep = sleep;
                            bandSetting.SleepMode = sleepMode;
                            bandSetting.AutomaticSleepStart = automaticSleepStart;
                            bandSetting.ShakeToDismiss = shakeToDismiss;
                            bandSetting.Pulse = pulse;
                            bandSetting.ClockFormat = clockFormat;
                            bandSetting.ScrollingSpeed = scrollingSpeed;
                            bandSetting.DeviceID = deviceId;
                            bandSetting.Model = model;
                            bandSetting.AlarmLight = alarmLight;
                            bandSetting.NotificationLight = notificationLight;
                            bandSetting.IncomingCallLight = incomingCallLight;
                            bandSetting.AlarmOn = alarmOn;
                            bandSetting.AlarmHour = alarmHour;
                            bandSetting.AlarmMinute = alarmMinute;
                            bandSetting.AlarmRepeatSunday = alarmRepeatSunday;
                            bandSetting.AlarmRepeatSaturday = alarmRepeatSaturday;
                            bandSetting.AlarmRepeatFriday = alarmRepeatFriday;
                            bandSetting.AlarmRepeatThursday = alarmRepeatThursday;
                            bandSetting.AlarmRepeatWednesday = alarmRepeatWednesday;
                            bandSetting.AlarmRepeatTuesday = alarmRepeatTuesday;
                            bandSetting.AlarmRepeatMonday = alarmRepeatMonday;
                            // The stored field BandDoubleTap fills DoubleTapAction.
                            bandSetting.DoubleTapAction = bandDoubleTap;
                            bandSetting.BlockIncomingCall = blockIncomingCall;
                            bandSetting.BlockAlarm = blockAlarm;
                            bandSetting.BlockAppNotification = blockAppNotification;
                            bandSetting.DisplayUnit = displayUnit;
                            bandSetting.ClockReturn = clockReturn;
                            bandSetting.FitnessDataOnNabu = fitnessDataOnNabu;

                            // Unchecked cast that matches because this branch runs only when t is
                            // a BandSettings.
                            list.add((T) bandSetting);
                        }

                    } catch (IOException e1) {
                        Logger2.logError("Avro Casting Fail");
                        e1.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns true only when the write finishes without an exception; any failure, including one
     * thrown by load, is printed and gives false. With no file, the file is created and t written.
     * If an equal object is stored, t replaces the first equal entry and the whole file is
     * rewritten. Otherwise t is appended. Example: a file holding A, B; saving B2 equal to B
     * leaves A, B2, while saving a new C leaves A, B, C.
     */
    public final <T> boolean save(T t) {
        boolean update = false;

        try {
            final String filename = this.directory + t.getClass().getSimpleName() + ".avro";
            Schema tmpSchema = ReflectData.get().getSchema(t.getClass());

            DatumWriter<T> writer = new ReflectDatumWriter<T>(tmpSchema);
            DataFileWriter<T> dataFile = new DataFileWriter<T>(writer);

            if (!(new File(filename)).exists()) {
                dataFile.create(tmpSchema, new File(filename));
                dataFile.append(t);
            } else {
                // load may rebuild records through the legacy branch, so this rewrite also writes
                // old records back under the current reflect schema.
                List<T> list = load(t);
                if (list.contains(t)) {
                    list.set(list.indexOf(t), t);
                    // create truncates the file and writes a fresh header, so the whole loaded
                    // list has to be appended after it.
                    dataFile.create(tmpSchema, new File(filename));
                    for (T data : list) {
                        dataFile.append(data);
                    }
                } else {
                    // appendTo takes the schema stored in the file rather than tmpSchema, so t is
                    // written with the file's schema.
                    dataFile.appendTo(new File(filename));
                    dataFile.append(t);
                }
            }
            dataFile.close();
            update = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return update;
    }

    /**
     * Each item goes through save separately, so every item reloads the file and may rewrite it.
     * Nothing is returned, so per-item results from save are not reported to the caller.
     */
    public final <T> void saveAll(List<T> input) {
        for(T data : input) {
            save(data);
        }
    }

    /**
     * Overwrites t's class file with an empty container that holds only the current reflect
     * schema, so load then returns an empty list and save appends to it. t supplies only the
     * class. Returns false if the file cannot be created.
     */
    public final <T> boolean reset(T t) {
        boolean update = false;

        try {
            final String filename = this.directory + t.getClass().getSimpleName() + ".avro";
            Schema tmpSchema = ReflectData.get().getSchema(t.getClass());

            DatumWriter<T> writer = new ReflectDatumWriter<T>(tmpSchema);
            DataFileWriter<T> dataFile = new DataFileWriter<T>(writer);

            dataFile.create(tmpSchema, new File(filename));
            dataFile.close();
            update = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return update;
    }
}
