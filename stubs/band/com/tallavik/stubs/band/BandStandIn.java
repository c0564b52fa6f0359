/*
 * Stand-in for the fitness band, the BLE peripheral the app pairs with and talks to, for tests under
 * Robolectric 4.18.1 (the app's host). It is not part of the app.
 *
 * It hooks into Robolectric's Bluetooth shadows: it appears in the shadowed adapter's LE scans with
 * the band advertisement, accepts the GATT connection the app opens (ShadowBluetoothDevice's
 * connection interceptor), offers the band's services and characteristics with their 0x2902
 * descriptors, and answers the app's reads, writes and notification switches the way the band's
 * protocol does: the authentication challenge and its check (with the app's own Xxtea, default
 * key and verify code), the user key update, manufacturer data for each selector, USB status,
 * battery, DND and sleep settings, fitness records, sync time, and indications (authentication
 * result, setting changes, fitness and sleep records), and turns off or resets when told. It records
 * the wearer's steps and sleep by the clock the app set and sends them as a band does. It keeps
 * every write so a run can show what reached the band.
 */
package com.tallavik.stubs.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.nabuutility.crypto.BandDataParser;
import com.tallavik.android.nabuutility.crypto.VerifyCodeGenerator;
import com.tallavik.android.nabuutility.crypto.Xxtea;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class BandStandIn {
    /** One write that reached the band. */
    public static class Write {
        public final UUID uuid;
        public final byte[] data;

        Write(UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }

        @Override
        public String toString() {
            return uuid.toString().substring(4, 8) + " " + hex(data);
        }
    }

    /** The band's answer time for a request it has to work on, in ms. */
    static final long PROCESSING_MS = 50;
    /**
     * Gap between records sent one after another. The app reads each value off the shared
     * characteristic when its event arrives (100 ms after the callback), so records come slower.
     */
    static final long RECORD_SPACING_MS = 150;

    final String address;
    final String bandId;
    final Handler handler = new Handler(Looper.getMainLooper());
    final SecureRandom random = new SecureRandom();

    BluetoothDevice device;
    BluetoothGatt gatt;
    BluetoothGattCallback appCallback;
    final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    // Keys: the factory key (the app's default key) answers 0x55 challenges; once a user key is
    // written it answers 0xAA ones.
    byte[] defaultKey = BandDataParser.defaultKey();
    byte[] userKey;
    byte[] challenge;
    boolean challengeWithUserKey;

    // Identity and state the band reports.
    String sku = "BD-0001-EU";
    String serialNumber = "SN0123456789ABCDEF";
    byte[] firmwareVersion = {1, 4, 2};
    byte[] hardwareVersion = {2, 0};
    String modelNumber = "BAND1\tREV2";
    int batteryLevel = 87;
    boolean usbConnected = false;
    byte[] basicSettings = new byte[3];
    long lastSyncSeconds = 0;
    /** SystemClock.elapsedRealtime() when the app last set the band's clock. */
    long syncedAtMillis;
    final Map<Long, int[]> fitnessRecords = new HashMap<>();
    byte[] lastSleepRecord;

    // What the next read of the manufacturer data characteristic (0x7706) answers.
    byte[] pendingReply;

    final List<Write> writes = new ArrayList<>();
    final Map<UUID, byte[]> subscriptions = new HashMap<>();
    boolean connected;
    DfuTarget dfu;

    public BandStandIn(String address, String bandId) {
        this.address = address;
        this.bandId = bandId;
    }

    /** Switches the shadowed adapter on and makes the band reachable at its address. */
    public BandStandIn install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("Band " + bandId);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        return this;
    }

    /** Starts from a band that already holds a user key (16 bytes), e.g. another account's. */
    public BandStandIn withUserKey(byte[] key) {
        userKey = key.clone();
        return this;
    }

    /** A band whose factory key differs from the app's default key. */
    public BandStandIn withFactoryKey(byte[] key) {
        defaultKey = key.clone();
        return this;
    }

    /**
     * The level is taken as given in this stub and sent as one byte, while a standard Battery
     * Level value is a percentage from 0 to 100.
     */
    public BandStandIn withBattery(int level) {
        batteryLevel = level;
        return this;
    }

    public BandStandIn withFirmware(byte... version) {
        firmwareVersion = version.clone();
        return this;
    }

    public BandStandIn withUsb(boolean connected) {
        usbConnected = connected;
        return this;
    }

    /** A minute record of the band's fitness log: steps, distance and calories at a time (seconds). */
    public BandStandIn withFitnessRecord(long timeSeconds, int steps, int distance, int calories) {
        fitnessRecords.put(minuteKey(timeSeconds), new int[]{steps, 0, distance, calories});
        return this;
    }

    /** The sleep session the band recorded: start time (seconds) and one flag per minute. */
    public BandStandIn withSleepSession(long startSeconds, boolean[] asleepPerMinute) {
        int minutes = asleepPerMinute.length;
        byte[] record = new byte[7 + (minutes + 7) / 8];
        record[0] = (byte) (minutes >> 8);
        record[1] = (byte) minutes;
        System.arraycopy(gmtTime(startSeconds), 0, record, 2, 5);
        for (int i = 0; i < minutes; i++) {
            if (asleepPerMinute[i]) {
                record[7 + i / 8] |= (byte) (0x80 >>> (i % 8));
            }
        }
        lastSleepRecord = record;
        return this;
    }

    /** The band's clock (GMT seconds): the time the app last set, gone on since. */
    public long clockSeconds() {
        return lastSyncSeconds + (SystemClock.elapsedRealtime() - syncedAtMillis) / 1000;
    }

    /**
     * The wearer walked: the band keeps the steps of the five minutes just gone by its clock as one
     * record (distance in metres at a 75 cm stride, one calorie per 25 steps) and sends it as an
     * indication on 0x7701. Returns the record as sent.
     */
    public byte[] recordSteps(int steps) {
        long slot = clockSeconds() / 300 * 300 - 300;
        withFitnessRecord(slot, steps, steps * 3 / 4, steps / 25);
        byte[] record = fitnessRecord(slot);
        indicate(NabuBLE.UUID_FITNESS, record);
        return record;
    }

    /**
     * The wearer slept from one GMT time of day to another (minutes of the day), the last such span
     * that ended by the band's clock: the band keeps the session, every minute asleep, and sends it
     * as an indication on 0x7705. Returns the session as sent.
     */
    public byte[] recordSleep(int fromMinute, int toMinute) {
        long now = clockSeconds();
        long end = now - now % 86400 + toMinute * 60L;
        if (end > now) {
            end -= 86400;
        }
        boolean[] asleep = new boolean[(toMinute - fromMinute + 1440) % 1440];
        Arrays.fill(asleep, true);
        withSleepSession(end - asleep.length * 60L, asleep);
        indicate(NabuBLE.UUID_SLEEP, lastSleepRecord);
        return lastSleepRecord.clone();
    }

    public String getAddress() {
        return address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Every write that reached the band, in order. */
    public List<Write> getWrites() {
        return new ArrayList<>(writes);
    }

    /** The last write on the characteristic whose first byte is the command, or null. */
    public byte[] lastWrite(UUID uuid, int command) {
        for (int i = writes.size() - 1; i >= 0; i--) {
            Write w = writes.get(i);
            if (w.uuid.equals(uuid) && w.data.length > 0 && (w.data[0] & 0xFF) == command) {
                return w.data;
            }
        }
        return null;
    }

    public boolean hasUserKey() {
        return userKey != null;
    }

    /** True while the app holds an open link to the band. */
    public boolean isConnected() {
        return connected && gatt != null && !shadowOf(gatt).isClosed();
    }

    /** True when the app switched on the characteristic's notifications or indications. */
    public boolean isIndicating(UUID uuid) {
        byte[] cccd = subscriptions.get(uuid);
        return cccd != null && !Arrays.equals(cccd, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    public byte[] getBasicSettings() {
        return basicSettings.clone();
    }

    public long getLastSyncSeconds() {
        return lastSyncSeconds;
    }

    /**
     * Sends the band's advertisement to every LE scan running on the shadowed adapter (the
     * LeScanCallback scans and the BluetoothLeScanner ones): flags, the band service UUID,
     * manufacturer data with the band id, and the name.
     */
    public void advertise(int rssi) {
        if (dfu != null && dfu.active) {
            dfu.advertise(rssi);
            return;
        }
        byte[] record = scanRecord();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, rssi, record);
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /**
     * The advertisement as the adapter hands it over (62 bytes, zero-padded): flags, the band
     * service UUID, manufacturer data (company id 0xFFFF, then the band id) and the short name.
     */
    public byte[] scanRecord() {
        byte[] id = bandId.getBytes(StandardCharsets.US_ASCII);
        byte[] name = ("Band " + bandId).getBytes(StandardCharsets.US_ASCII);
        int nameLength = Math.max(0, Math.min(name.length, 18 - id.length));
        ByteBuffer buf = ByteBuffer.allocate(62);
        buf.put(new byte[]{2, 0x01, 0x06});
        buf.put(new byte[]{3, 0x03, 0x77, 0x77});
        buf.put((byte) (id.length + 3)).put((byte) 0xFF).put((byte) 0xFF).put((byte) 0xFF).put(id);
        if (nameLength > 0) {
            buf.put((byte) (nameLength + 1)).put((byte) 0x08).put(name, 0, nameLength);
        }
        return buf.array();
    }

    /** The band drops the link (out of range, switched off): the app sees a disconnect. */
    public void dropConnection() {
        if (gatt != null && connected) {
            connected = false;
            final BluetoothGatt g = gatt;
            // The disconnect reaches the app with status GATT_SUCCESS in this stub, whereas
            // Android usually reports a link lost out of range with status 8 (connection timeout)
            // and one ended by the peer with status 19.
            handler.post(() -> appCallback.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    /** The link fails with a GATT error status (e.g. 133). */
    public void failConnection(final int status) {
        if (gatt != null) {
            connected = false;
            final BluetoothGatt g = gatt;
            handler.post(() -> appCallback.onConnectionStateChange(g, status, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    /** Boots a firmware image received in DFU mode; an image that names no version is refused. */
    void bootImage(byte[] image) {
        byte[] version = DfuTarget.versionOf(image);
        if (version != null) {
            firmwareVersion = version;
        }
    }

    /** Two bands touched: the band reports a hi-five on the auth characteristic. */
    public void hiFive() {
        indicate(NabuBLE.UUID_AUTH, new byte[]{(byte) 0xB1, 0x03, 0x01});
    }

    // ---- GATT side ----

    void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BandSide());
        characteristics.clear();
        shadowGatt.addDiscoverableService(service(NabuBLE.UUID_NABU_SERVICE,
                NabuBLE.UUID_FITNESS, NabuBLE.UUID_SETTING, NabuBLE.UUID_AUTH, NabuBLE.UUID_SLEEP,
                NabuBLE.UUID_MANUFACTURER_DATA, NabuBLE.UUID_NOTIFICATION, NabuBLE.UUID_SETTING_INDICATION));
        shadowGatt.addDiscoverableService(service(NabuBLE.UUID_TPT_SERVICE,
                NabuBLE.UUID_LIVE_FITNESS, NabuBLE.UUID_NABU_GOAL, NabuBLE.UUID_LIVE_SLEEP));
        shadowGatt.addDiscoverableService(service(NabuBLE.UUID_BATTERY_SERVICE, NabuBLE.UUID_BATTERY));
        for (BluetoothGattCharacteristic c : characteristics.values()) {
            shadowGatt.allowCharacteristicNotification(c);
        }
        // The link comes up a moment later, as the stack reports it.
        connected = true;
        handler.postDelayed(() -> {
            if (connected) {
                appCallback.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
        }, PROCESSING_MS);
    }

    BluetoothGattService service(UUID uuid, UUID... characteristicUuids) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristicUuids) {
            // Every characteristic, the standard Battery Level one included, is given read, write,
            // notify and indicate in this stub, whereas the Bluetooth Battery Service defines
            // Battery Level as readable with optional notifications only.
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(NabuBLE.UUID_DESCRIPTOR,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            // The shadowed client answers a read only for a characteristic that holds a value.
            characteristic.setValue(new byte[0]);
            service.addCharacteristic(characteristic);
            characteristics.put(c, characteristic);
        }
        return service;
    }

    /** Sits between the shadowed GATT client and the app's callback: the band's side of each request. */
    class BandSide extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            byte[] answer = read(c.getUuid());
            c.setValue(answer);
            appCallback.onCharacteristicRead(g, c, answer, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            c.setValue(read(c.getUuid()));
            appCallback.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] data = c.getValue() == null ? new byte[0] : c.getValue().clone();
            writes.add(new Write(c.getUuid(), data));
            appCallback.onCharacteristicWrite(g, c, status);
            written(c.getUuid(), data);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            subscriptions.put(d.getCharacteristic().getUuid(), d.getValue() == null ? null : d.getValue().clone());
            appCallback.onDescriptorWrite(g, d, status);
        }
    }

    // ---- protocol ----

    byte[] read(UUID uuid) {
        if (uuid.equals(NabuBLE.UUID_AUTH)) {
            challengeWithUserKey = userKey != null;
            challenge = new byte[8];
            random.nextBytes(challenge);
            return concat(new byte[]{(byte) (challengeWithUserKey ? 0xAA : 0x55), 0x0A}, challenge);
        } else if (uuid.equals(NabuBLE.UUID_BATTERY)) {
            return new byte[]{(byte) batteryLevel};
        } else if (uuid.equals(NabuBLE.UUID_MANUFACTURER_DATA) && pendingReply != null) {
            byte[] reply = pendingReply;
            pendingReply = null;
            return reply;
        }
        BluetoothGattCharacteristic c = characteristics.get(uuid);
        return c != null && c.getValue() != null ? c.getValue() : new byte[0];
    }

    void written(UUID uuid, byte[] data) {
        if (data.length == 0) {
            return;
        }
        int command = data[0] & 0xFF;
        if (uuid.equals(NabuBLE.UUID_AUTH)) {
            if (command == 0xAA) {
                updateUserKey(data);
            } else {
                checkChallengeAnswer(data);
            }
        } else if (uuid.equals(NabuBLE.UUID_MANUFACTURER_DATA)) {
            if (command == 0xA8 && data.length >= 3) {
                pendingReply = manufacturerData(data[2]);
            } else if (command == 0x55 && data.length >= 3 && data[2] == 1) {
                // DFU mode: the band reboots into its boot loader at the next-lower address.
                dfu = new DfuTarget(this).install();
            } else if (command == 0x55 && data.length >= 3 && data[2] == 4) {
                pendingReply = new byte[]{(byte) (usbConnected ? 1 : 0), (byte) batteryLevel};
            } else if (command == 0x55 && data.length >= 3 && (data[2] == 3 || data[2] == 5)) {
                if (data[2] == 5) {
                    // reset: back to the factory state
                    userKey = null;
                    basicSettings = new byte[3];
                    fitnessRecords.clear();
                    lastSleepRecord = null;
                }
                // turning off or restarting ends the link
                handler.postDelayed(this::dropConnection, PROCESSING_MS);
            }
        } else if (uuid.equals(NabuBLE.UUID_SETTING)) {
            setting(command, data);
        }
    }

    void checkChallengeAnswer(byte[] answer) {
        if (challenge == null) {
            return;
        }
        byte[] key = challengeWithUserKey ? userKey : defaultKey;
        byte[] expected = concat(new byte[]{0x55, 0x0A}, Xxtea.decrypt(challenge, key));
        challenge = null;
        byte result = Arrays.equals(expected, answer) ? (byte) 0x00 : (byte) (challengeWithUserKey ? 0x02 : 0x01);
        indicate(NabuBLE.UUID_AUTH, new byte[]{(byte) 0xB0, 0x03, result});
    }

    /** [AA 14] + the new key encrypted with the key the band holds + the new key's verify code. */
    void updateUserKey(byte[] packet) {
        byte result = 0x02;
        if (packet.length == 20) {
            byte[] heldKey = userKey != null ? userKey : defaultKey;
            byte[] newKey = xxteaDecrypt(Arrays.copyOfRange(packet, 2, 18), heldKey);
            byte[] verify = VerifyCodeGenerator.computeVerifyCode(newKey);
            if (Arrays.equals(verify, Arrays.copyOfRange(packet, 18, 20))) {
                userKey = newKey;
                result = 0x00;
            }
        }
        indicate(NabuBLE.UUID_AUTH, new byte[]{(byte) 0xB0, 0x03, result});
    }

    byte[] manufacturerData(byte selector) {
        switch (selector) {
            case 4:
                return bandId.getBytes(StandardCharsets.US_ASCII);
            case 2:
                return sku.getBytes(StandardCharsets.US_ASCII);
            case 3:
                return serialNumber.getBytes(StandardCharsets.US_ASCII);
            case 8:
                return firmwareVersion.clone();
            case 1:
                return hardwareVersion.clone();
            case 9:
                return modelNumber.getBytes(StandardCharsets.US_ASCII);
            default:
                return new byte[0];
        }
    }

    void setting(int command, byte[] data) {
        switch (command) {
            case 0x0C: // clock: yy MM dd dow hh mm ss sign offset(2), GMT
                if (data.length >= 9) {
                    GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                    cal.clear();
                    cal.set(2000 + data[2], data[3] - 1, data[4], data[6], data[7], data[8]);
                    lastSyncSeconds = cal.getTimeInMillis() / 1000;
                    syncedAtMillis = SystemClock.elapsedRealtime();
                }
                break;
            case 0x03: // basic settings
                if (data.length >= 5) {
                    basicSettings = Arrays.copyOfRange(data, 2, 5);
                }
                break;
            case 0x1E: // read DND and sleep settings
                pendingReply = concat(new byte[]{0x1E, 0x05}, basicSettings);
                break;
            case 0x1D: // read fitness sync time
                pendingReply = concat(concat(new byte[]{0x1D, 0x0C}, gmtTime(lastSyncSeconds)), gmtTime(lastRecordSeconds()));
                break;
            case 0x1C: // read the fitness record of a minute: yy MM dd hh mm
                if (data.length >= 7) {
                    GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                    cal.clear();
                    cal.set(2000 + data[2], data[3] - 1, data[4], data[5], data[6]);
                    long time = cal.getTimeInMillis() / 1000;
                    // [1C 10] + the record + one spare byte
                    pendingReply = Arrays.copyOf(concat(new byte[]{0x1C, 0x10}, fitnessRecord(time)), 16);
                }
                break;
            case 0x0D: // send the fitness records from a time on: yy MM(0-based, as the app sends it) dd hh mm
                if (data.length >= 7) {
                    GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                    cal.clear();
                    cal.set(2000 + data[2], data[3], data[4], data[5], data[6]);
                    List<Long> minutes = new ArrayList<>();
                    for (long minute : fitnessRecords.keySet()) {
                        if (minute * 60 >= cal.getTimeInMillis() / 1000) {
                            minutes.add(minute);
                        }
                    }
                    java.util.Collections.sort(minutes);
                    for (int i = 0; i < minutes.size(); i++) {
                        indicate(NabuBLE.UUID_FITNESS, fitnessRecord(minutes.get(i) * 60), i * RECORD_SPACING_MS);
                    }
                }
                break;
            case 0x1B: // send the last sleep session
                if (lastSleepRecord != null) {
                    indicate(NabuBLE.UUID_SLEEP, lastSleepRecord);
                }
                break;
            default:
                break;
        }
    }

    /** A fitness record: dd MM yy hh mm (GMT), then steps, uncertain steps, distance, calories (2 bytes each). */
    byte[] fitnessRecord(long seconds) {
        int[] values = fitnessRecords.get(minuteKey(seconds));
        if (values == null) {
            values = new int[4];
        }
        byte[] t = gmtTime(seconds);
        ByteBuffer buf = ByteBuffer.allocate(13);
        buf.put(t[2]).put(t[1]).put(t[0]).put(t[3]).put(t[4]);
        for (int v : values) {
            buf.putShort((short) v);
        }
        return buf.array();
    }

    long lastRecordSeconds() {
        long last = 0;
        for (long minute : fitnessRecords.keySet()) {
            last = Math.max(last, minute * 60);
        }
        return last;
    }

    /** Sends a notification or indication, if the app switched it on, after the band's processing time. */
    void indicate(final UUID uuid, final byte[] value) {
        indicate(uuid, value, 0);
    }

    void indicate(final UUID uuid, final byte[] value, long after) {
        final BluetoothGattCharacteristic c = characteristics.get(uuid);
        handler.postDelayed(() -> {
            if (c == null || !isConnected() || !isIndicating(uuid)) {
                return;
            }
            c.setValue(value);
            appCallback.onCharacteristicChanged(gatt, c);
        }, PROCESSING_MS + after);
    }

    // ---- helpers ----

    static long minuteKey(long seconds) {
        return seconds / 60;
    }

    static byte[] gmtTime(long seconds) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(seconds * 1000);
        return new byte[]{(byte) (cal.get(Calendar.YEAR) % 100), (byte) (cal.get(Calendar.MONTH) + 1),
                (byte) cal.get(Calendar.DAY_OF_MONTH), (byte) cal.get(Calendar.HOUR_OF_DAY), (byte) cal.get(Calendar.MINUTE)};
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Inverse of the app's Xxtea.decrypt (which runs the cipher's forward rounds): the band needs it
     * to read the new key out of a key update. Big-endian words, as the app packs them.
     */
    static byte[] xxteaDecrypt(byte[] data, byte[] key) {
        IntBuffer v = ByteBuffer.wrap(data.clone()).asIntBuffer();
        IntBuffer k = ByteBuffer.wrap(key).asIntBuffer();
        int n = v.limit();
        byte[] out = new byte[n * 4];
        IntBuffer o = ByteBuffer.wrap(out).asIntBuffer();
        for (int i = 0; i < n; i++) {
            o.put(i, v.get(i));
        }
        final int delta = 0x9E3779B9;
        int rounds = 6 + 52 / n;
        int sum = rounds * delta;
        int y = o.get(0);
        int z;
        do {
            int e = (sum >>> 2) & 3;
            int p;
            for (p = n - 1; p > 0; p--) {
                z = o.get(p - 1);
                y = o.get(p) - ((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k.get((p & 3) ^ e) ^ z)));
                o.put(p, y);
            }
            z = o.get(n - 1);
            y = o.get(0) - ((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k.get((p & 3) ^ e) ^ z)));
            o.put(0, y);
            sum -= delta;
        } while (--rounds > 0);
        return out;
    }
}
