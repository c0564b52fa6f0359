/*
 * Static helpers shared by the app's services, receivers and screens. Persistent state lives
 * elsewhere: preferences through NabuPrefs under the KEY_ constants and other fixed names, band
 * settings and sleep records in AvroStorage, paired and connected devices in AppSingleton. Work
 * for a band goes to BLEEventBusService as a queue through DeviceQueueSender, and other services
 * are started by class name through serviceIntent. storeBandSettings, deleteBandSettings and
 * processPulseList are synchronized on the class, so their read-and-rewrite of a file never
 * interleave.
 */
package com.tallavik.android.nabuutility.crypto;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.ble.events.app.SettingIndicationReceivedEvent;
import com.tallavik.android.ble.queue.generator.QueueGenerator;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.BLEDevice;
import com.tallavik.android.nabuutility.models.Country;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.NabuBand;
import com.tallavik.android.nabuutility.models.NabuNotification;
import com.tallavik.android.nabuutility.models.NabuSleepTracker;
import com.tallavik.android.nabuutility.models.PulseListModel;
import com.tallavik.android.nabuutility.models.PulseModel;
import com.tallavik.android.nabuutility.models.SyncTimeModel;
import com.tallavik.android.nabuutility.models.ThirdPartyAppIcon;
import com.tallavik.android.nabuutility.models.Token;
import com.tallavik.android.nabuutility.models.db.Fitness;
import com.tallavik.android.nabuutility.requests2.FileLoadErrorListener;
import com.tallavik.android.nabuutility.requests2.FileLoadResponseListener;
import com.tallavik.android.nabuutility.requests2.FileLoader;
import com.tallavik.android.nabuutility.requests2.FileRequest;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.requests2.NetworkResponseRequest;
import com.tallavik.android.nabuutility.requests2.PendingFetch;
import com.tallavik.android.nabuutility.storage.AvroStorage;
import com.tallavik.android.nabuutility.storage.FitnessStore;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutilitylite.R;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.Language;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.UserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The app's shared helpers: bytes and strings, units and time, band settings and paired devices,
 * alarms, phone notifications, band messages, tokens and account data, network state and assets.
 */
public final class NabuUtility {

    private static final String TAG = "NabuUtility";
    /**
     * Upper-case digits indexed by a nibble value from 0 to 15; bytesToHexDigits lowers the result
     * afterwards.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    /**
     * The band shows at most this many UTF-8 bytes of a message body.
     */
    private static final int MAX_BODY_BYTES = 160;
    /**
     * One channel for every notification this class shows; notificationManager creates it on first
     * use on API 26 and later.
     */
    private static final String CHANNEL_ID = "band_status";

    private static final String KEY_CURRENT_DEVICE = "CURRENT_DEVICE_ID";
    private static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String KEY_REFRESH_TOKEN = "REFRESH_TOKEN";
    /**
     * A prefix: the client id is appended, so each third-party client has its own refresh-token
     * entry.
     */
    private static final String KEY_CLIENT_REFRESH_TOKEN = "REFRESH_TOKEN_";
    /**
     * A prefix, like the refresh-token key, giving each client its own association flag;
     * removeRefreshToken clears both.
     */
    private static final String KEY_CLIENT_ASSOCIATED = "TPT_CLIENT_ASSOCIATED_";
    private static final String KEY_BIND_FLAG = "BIND_FLAG";
    /**
     * Set by isFirstRun and never cleared in this class.
     */
    private static final String KEY_FIRST_RUN_DONE = "FIRST_RUN_DONE";
    private static final String KEY_USER_DATA = "USER_DATA";
    private static final String KEY_THIRD_PARTY_ICONS = "THIRD_PARTY_ICONS";

    /**
     * An optional leading plus, then 6 to 15 digits. isValidPhoneNumber strips blanks and hyphens
     * first, so "+65 9123-4567" is tested as "+6591234567".
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9]{6,15}$");

    private NabuUtility() {
    }

    // ---------------------------------------------------------------- bytes and strings

    public static String bytesToHex(byte[] bytes) {
        // Null gives an empty string and never reaches bytesToHexUpper, which needs a non-null
        // array. For example, {0x0A, (byte) 0xFF} gives "0AFF".
        return bytes == null ? "" : new String(bytesToHexUpper(bytes));
    }

    public static char[] bytesToHexUpper(byte[] bytes) {
        // Two characters per byte, high nibble first.
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte into 128 to 255 so the shifts index HEX correctly. For
            // example, (byte) 0xAB gives v = 171, HEX[10] = 'A' and HEX[11] = 'B'.
            int v = bytes[i] & 0xFF;
            hex[i * 2] = HEX[v >>> 4];
            hex[i * 2 + 1] = HEX[v & 0x0F];
        }
        return hex;
    }

    public static String bytesToHexDigits(byte[] bytes) {
        // Locale.US keeps the lower-casing independent of the phone's language.
        return bytesToHex(bytes).toLowerCase(Locale.US);
    }

    /**
     * Text the band sends in a fixed-size field: NUL padding and blanks at either end go.
     */
    public static String bytesToTrimmedString(byte[] data) {
        if (data == null) {
            return "";
        }
        // trim() alone would already drop NULs at the ends, because it removes every character up
        // to a blank. The replace matters for a NUL inside the text, which becomes a blank, e.g.
        // "AB\0CD\0\0" gives "AB CD". Bytes outside ASCII decode as replacement characters.
        return new String(data, StandardCharsets.US_ASCII).replace('\0', ' ').trim();
    }

    /**
     * A version sent as one number per byte, e.g. {1, 2, 13} gives "1.2.13".
     */
    public static String bytesToDottedString(byte[] data) {
        StringBuilder builder = new StringBuilder();
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                if (i > 0) {
                    builder.append('.');
                }
                // Masking prints bytes above 127 as 128 to 255 instead of as negatives, e.g.
                // (byte) 0xC8 prints 200. Null or empty data gives "".
                builder.append(data[i] & 0xFF);
            }
        }
        return builder.toString();
    }

    /**
     * The serial number: at most 15 characters.
     */
    public static String bytesToStringMax15(byte[] data) {
        String text = bytesToTrimmedString(data);
        // The text is trimmed first and then cut, so a 20-character field keeps its first 15
        // characters, and a shorter one comes back whole.
        return text.length() > 15 ? text.substring(0, 15) : text;
    }

    /**
     * The model number is the first of the tab-separated fields.
     */
    public static String firstTabField(byte[] data) {
        // Unlike bytesToTrimmedString, the text is cut at the first tab before trimming, so
        // "AB12\tv1" gives "AB12". With no tab, the whole text is trimmed and returned.
        String text = data == null ? "" : new String(data, StandardCharsets.US_ASCII).replace('\0', ' ');
        int tab = text.indexOf('\t');
        return (tab >= 0 ? text.substring(0, tab) : text).trim();
    }

    public static int unsignedByte(byte b) {
        return b & 0xFF;
    }

    /**
     * Two bytes as an unsigned 16-bit number, high byte first as the band sends them.
     */
    public static int toShort(byte high, byte low) {
        // For example, high 0x01 and low 0xF4 give 500. Masking each byte first stops a negative
        // low byte from setting the high bits.
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /**
     * "414243" gives "ABC".
     */
    public static String hexToAscii(String hex) {
        if (hex == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Two hex digits make one character. A final odd digit is skipped, and a pair that is not
        // hex throws NumberFormatException.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            builder.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return builder.toString();
    }

    /**
     * Cuts a message body to what the band shows, without splitting a character.
     */
    public static String truncate(String text) {
        if (text == null) {
            return "";
        }
        int bytes = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            // The UTF-8 size of one code point: 1 byte for ASCII, 3 for most CJK characters, 4 for
            // a surrogate pair taken as a whole.
            int size = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8).length;
            // Cuts before the code point that would pass 160 bytes. For example, 53 three-byte
            // characters use 159 bytes; the 54th would make 162, so 53 characters are kept.
            if (bytes + size > MAX_BODY_BYTES) {
                return text.substring(0, i);
            }
            bytes += size;
            // charCount steps over both halves of a surrogate pair, so a pair is never split.
            i += Character.charCount(codePoint);
        }
        return text;
    }

    public static String concatToString(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            // StringBuilder.append(Object) writes a null part as "null", and an empty argument
            // list gives "".
            builder.append(part);
        }
        return builder.toString();
    }

    public static String concat(Object... parts) {
        return concatToString(parts);
    }

    // ---------------------------------------------------------------- units and time

    public static float poundsToKilograms(float pounds) {
        // The exact international pound factor; e.g. 150 lb gives about 68.04 kg.
        return pounds * 0.45359237f;
    }

    public static float feetInchesToCentimeters(int feet, int inches) {
        // Converts to total inches first, e.g. 5 ft 10 in is 70 in, which gives 177.8 cm.
        return (feet * 12 + inches) * 2.54f;
    }

    public static boolean is24HourFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    public static long getGmtNowMillis() {
        // A Calendar's millisecond time does not depend on its zone, so this equals the current
        // epoch time. The GMT zone would only affect field reads, and none are made.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
    }

    /**
     * Local midnight at the start of yesterday.
     */
    public static long getPreviousDayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        // The day is moved back before the fields are zeroed, and add handles month and year
        // rollover. Called on the first of a month, it gives midnight on the last day of the
        // previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The phone's time zone id, sent with uploads.
     */
    public static String getDefaultValue() {
        return TimeZone.getDefault().getID();
    }

    public static String getSimCountryIso(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service no ISO is read. The result is then "" rather than null.
        String iso = manager == null ? null : manager.getSimCountryIso();
        // A lower-case code such as "sg" becomes "SG".
        return TextUtils.isEmpty(iso) ? "" : iso.toUpperCase(Locale.US);
    }

    /**
     * The SIM's country, else the phone's locale country.
     */
    public static String getCountryCode(Context context) {
        String iso = getSimCountryIso(context);
        // The locale's country can itself be empty, so an empty result is still possible.
        return TextUtils.isEmpty(iso) ? Locale.getDefault().getCountry() : iso;
    }

    // ---------------------------------------------------------------- band settings

    public static BandSettings loadBandSettings(Context context) {
        // Both of these follow AppSingleton's current device id. With no current id, loading
        // returns null through the empty-id check.
        return loadBandSettingsForDevice(context, AppSingleton.getInstance().getCurrentDeviceId(context));
    }

    public static void saveBandSettings(Context context, BandSettings settings) {
        saveBandSettingsForDevice(context, AppSingleton.getInstance().getCurrentDeviceId(context), settings);
    }

    /**
     * The stored settings of one band; null when none are stored.
     */
    public static BandSettings loadBandSettingsForDevice(Context context, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        // A linear scan over every stored record that returns the first whose DeviceID matches.
        for (BandSettings settings : AvroStorage.getInstance(context).load(new BandSettings())) {
            if (settings != null && deviceId.equals(settings.DeviceID)) {
                return settings;
            }
        }
        return null;
    }

    /**
     * The screens' save: the band's settings are stored and marked changed, so SynapseService run
     * without extras uploads them.
     */
    public static void saveBandSettingsForDevice(Context context, String deviceId, BandSettings settings) {
        // Goes through BandSettingsFactory rather than storeBandSettings, and passes the true flag
        // on as given.
        BandSettingsFactory.getInstance().saveSettings(context, deviceId, settings, true);
    }

    /**
     * Replaces the band's stored settings; the file keeps one record per band.
     */
    public static synchronized void storeBandSettings(Context context, String deviceId, BandSettings settings) {
        // Nothing is written without an id, because the record is found by that id later.
        if (TextUtils.isEmpty(deviceId) || settings == null) {
            Logger2.logLongError(TAG, "Band settings not saved: no device id or settings");
            return;
        }
        // The id is stamped onto the caller's object, so a later load finds the record even if the
        // settings carried another id.
        settings.DeviceID = deviceId;
        // The other bands' records are read before reset and saved again after it together with
        // this one, so they survive the rewrite and this band keeps a single entry.
        List<BandSettings> all = otherBandSettings(context, deviceId);
        all.add(settings);
        AvroStorage storage = AvroStorage.getInstance(context);
        storage.reset(settings);
        storage.saveAll(all);
    }

    public static synchronized void deleteBandSettings(Context context, String deviceId) {
        // The same read, reset and save as storeBandSettings, without this band. An id that no
        // record has leaves the other records as they were.
        List<BandSettings> rest = otherBandSettings(context, deviceId);
        AvroStorage storage = AvroStorage.getInstance(context);
        storage.reset(new BandSettings());
        storage.saveAll(rest);
    }

    private static List<BandSettings> otherBandSettings(Context context, String deviceId) {
        List<BandSettings> rest = new ArrayList<>();
        for (BandSettings stored : AvroStorage.getInstance(context).load(new BandSettings())) {
            // Null entries and every record with deviceId are dropped. TextUtils.equals also copes
            // with a null id.
            if (stored != null && !TextUtils.equals(deviceId, stored.DeviceID)) {
                rest.add(stored);
            }
        }
        return rest;
    }

    /**
     * The band tells its basic settings (read "1E05..." or pushed "0305..."): bit 7 of the first
     * value byte is sleep mode, bit 6 do-not-disturb. They are stored for the band and shown.
     */
    public static void handleSettingIndication(Context context, SettingIndicationReceivedEvent event) {
        byte[] data = event.getData();
        // The flags are in data[2], so at least three bytes are needed; shorter payloads are
        // ignored.
        if (data == null || data.length < 3) {
            return;
        }
        String address = event.getAddress();
        // The address is mapped to the device id under which the band's settings are stored.
        String deviceId = AppSingleton.getInstance().getDeviceId(context, address);
        BandSettings settings = loadBandSettingsForDevice(context, deviceId);
        if (settings == null) {
            Logger2.logLongError(TAG, "No settings stored for " + address);
            return;
        }
        // For example, data[2] = 0xC0 gives sleep 1 and DND 1, and 0x40 gives sleep 0 and DND 1.
        // The other bits are ignored.
        int sleepMode = (data[2] & 0x80) != 0 ? 1 : 0;
        int dnd = (data[2] & 0x40) != 0 ? 1 : 0;
        // Changes are worked out before the fields are overwritten, so a phone notification is
        // shown or removed only when a mode flips, not on a repeated indication.
        boolean sleepChanged = settings.SleepMode != sleepMode;
        boolean dndChanged = settings.DND != dnd;
        settings.SleepMode = sleepMode;
        settings.DND = dnd;
        // Stored through storeBandSettings, not through saveBandSettingsForDevice, the path the
        // screens use.
        storeBandSettings(context, deviceId, settings);
        if (sleepChanged) {
            showSleepModeNotification(context, address, sleepMode == 1);
        }
        if (dndChanged) {
            showDndNotification(context, address, dnd == 1);
        }
    }

    public static void downloadSettings(Context context, String deviceId) {
        startSynapseService(context, "DOWNLOAD_SETTINGS", deviceId);
    }

    public static void uploadSettings(Context context, String deviceId) {
        startSynapseService(context, "UPLOAD_SETTINGS", deviceId);
    }

    /**
     * The action name becomes a true boolean extra, with the id under DEVICE_ID.
     */
    private static void startSynapseService(Context context, String action, String deviceId) {
        Intent intent = serviceIntent(context, "SynapseService");
        intent.putExtra(action, true);
        intent.putExtra("DEVICE_ID", deviceId);
        context.startService(intent);
    }

    // ---------------------------------------------------------------- paired devices

    /**
     * Adds the band to the paired list, or replaces the entry with its address, and stores the
     * list.
     */
    public static void addPairedDevice(Context context, Device device) {
        AppSingleton app = AppSingleton.getInstance();
        // Works on a copy, so the list held by AppSingleton is replaced whole rather than edited
        // in place.
        List<Device> devices = new ArrayList<>(app.getPairedDeviceList(context));
        // Removing first moves a re-added band to the end of the list instead of leaving two
        // entries. Removing a band that is not there changes nothing.
        devices.remove(device);
        devices.add(device);
        app.setPairedDeviceList(devices);
        // The new list is set before saving, so savePairedDevices writes it.
        app.savePairedDevices(context);
    }

    public static String getCurrentDevice(Context context) {
        return NabuPrefs.getString2(context, KEY_CURRENT_DEVICE);
    }

    public static void setCurrentDevice(Context context, String deviceId) {
        NabuPrefs.putString(context, KEY_CURRENT_DEVICE, deviceId);
    }

    public static boolean isValidBluetoothAddress(String address) {
        // checkBluetoothAddress accepts only upper-case hex in the form XX:XX:XX:XX:XX:XX, so the
        // address is upper-cased first; null gives false.
        return address != null && android.bluetooth.BluetoothAdapter.checkBluetoothAddress(address.toUpperCase(Locale.US));
    }

    /**
     * The bands that are connected and signed in, for the band list broadcast.
     */
    public static NabuBand[] getConnectedBands(Context context, ConcurrentHashMap<String, BLEDevice> devices) {
        List<NabuBand> bands = new ArrayList<>();
        for (Map.Entry<String, BLEDevice> entry : devices.entrySet()) {
            BLEDevice state = entry.getValue();
            // Both conditions must hold, so a band that is still discovering services or still
            // authenticating is left out.
            if (state.mConnectionState != BLEDevice.STATE_CONNECTED_SERVICE_READY
                    || state.mAuthState != BLEDevice.AUTH_STATE_USER_KEY_COMPLETED) {
                continue;
            }
            // Each band's id, name, model and serial number come from AppSingleton; the serial
            // number is looked up by id, the rest by address.
            String deviceId = AppSingleton.getInstance().getDeviceId(context, entry.getKey());
            NabuBand band = new NabuBand();
            band.bandId = deviceId;
            band.name = AppSingleton.getInstance().getDeviceName(context, entry.getKey());
            band.model = AppSingleton.getInstance().getModelByAddress(context, entry.getKey());
            band.serialNumber = AppSingleton.getInstance().getSerialNumberByDeviceID(context, deviceId);
            band.lastUpdated = state.mLastUpdated;
            bands.add(band);
        }
        // An empty map gives an empty array, and iterating the concurrent map tolerates changes
        // made by other threads.
        return bands.toArray(new NabuBand[bands.size()]);
    }

    /**
     * Another band advertises its id as ASCII after the company id in its manufacturer-specific
     * data (AD type 0xFF).
     */
    public static String getOtherBandId(byte[] scanRecord) {
        if (scanRecord == null) {
            return "";
        }
        int i = 0;
        // Walks the advertising structures. Each is a length byte followed by that many bytes, the
        // first of which is the AD type.
        while (i + 1 < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            // A zero length ends the data. A structure that would run past the array stops the
            // walk, so the copy below stays in range.
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            // Manufacturer data holds the type byte, two company-id bytes and then the payload, so
            // the id is length - 3 bytes starting at i + 4. For example, length 9 at i = 0 copies
            // bytes 4 to 9. Only the first such structure is used.
            if (type == 0xFF && length > 3) {
                byte[] id = new byte[length - 3];
                System.arraycopy(scanRecord, i + 4, id, 0, id.length);
                return bytesToTrimmedString(id);
            }
            // Skips the length byte and the structure it describes.
            i += length + 1;
        }
        return "";
    }

    public static boolean hasOtherBandId(byte[] scanRecord) {
        return !TextUtils.isEmpty(getOtherBandId(scanRecord));
    }

    /**
     * Moves the bands seen by PulseService (pref PULSE_LIST) into the pulse upload file.
     */
    public static synchronized void processPulseList(Context context) {
        // Nothing to do when PulseService has stored no list.
        String json = NabuPrefs.getString2(context, "PULSE_LIST");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // This mapper, which ignores unknown properties, reads and writes the upload file; the
        // other mapper only parses the pref.
        ObjectMapper mapper = mapper();
        try {
            // PulseService writes the list with the codehaus mapper (field names), so it is read with it
            List<PulseModel> pulses = new org.codehaus.jackson.map.ObjectMapper().readValue(json,
                    new org.codehaus.jackson.type.TypeReference<List<PulseModel>>() { });
            // The upload file sits in the cache directory under nabu_data, which is created here
            // if it is missing.
            File dir = new File(context.getCacheDir().getAbsolutePath() + "/nabu_data");
            dir.mkdirs();
            File file = new File(dir, "file_pulse.bin");
            List<PulseListModel> lists = new ArrayList<>();
            // Existing entries are read first, and the new ones are appended to them. A missing or
            // empty file counts as no entries.
            if (file.exists() && file.length() > 0) {
                lists = mapper.readValue(file, new TypeReference<List<PulseListModel>>() { });
            }
            for (PulseModel pulse : pulses) {
                PulseListModel model = new PulseListModel();
                // Division by 1000 keeps whole seconds, e.g. 1500000000123 becomes "1500000000".
                model.timestamp = String.valueOf(pulse.timeStamp / 1000L);
                // Each band that was seen becomes its own entry, with one id and its RSSI as the
                // range.
                model.band_id_list = new String[]{pulse.band_id};
                model.range = new Integer[]{pulse.rssi};
                lists.add(model);
            }
            // false overwrites the file with the full merged list.
            FileOutputStream out = new FileOutputStream(file, false);
            out.write(mapper.writeValueAsBytes(lists));
            out.close();
            // The pref is cleared only after the write, so a failure earlier in the try leaves the
            // list for the next call.
            NabuPrefs.putString(context, "PULSE_LIST", "");
        } catch (IOException e) {
            // A parse or write failure is only logged.
            Logger2.logLongError(TAG, "processPulseList: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- third-party icons

    public static HashMap<String, Set<ThirdPartyAppIcon>> loadThirdPartyIcons(Context context) {
        // A map from a key to a set of icons, kept as one JSON pref. Missing or unreadable JSON
        // gives an empty map.
        String json = NabuPrefs.getString2(context, KEY_THIRD_PARTY_ICONS);
        if (!TextUtils.isEmpty(json)) {
            try {
                return mapper().readValue(json, new TypeReference<HashMap<String, Set<ThirdPartyAppIcon>>>() { });
            } catch (IOException e) {
                Logger2.logLongError(TAG, "loadThirdPartyIcons: " + e.getMessage());
            }
        }
        return new HashMap<>();
    }

    public static void saveThirdPartyIcons(Context context, HashMap<String, Set<ThirdPartyAppIcon>> icons) {
        try {
            // The map is written whole each time, so callers load it, change it and save the
            // complete map.
            NabuPrefs.putString(context, KEY_THIRD_PARTY_ICONS, mapper().writeValueAsString(icons));
        } catch (IOException e) {
            Logger2.logLongError(TAG, "saveThirdPartyIcons: " + e.getMessage());
        }
    }

    /**
     * Fetches a pushed app's icon (URL by its client id) and hands it to IconDownloadCallback;
     * fetches of one URL in flight together share one request.
     */
    public static void downloadIcon(Context context, String title, String body, String clientId) {
        // apiBaseUrl is set by AppConstants.loadConfig; before that runs, the URL starts with
        // "null".
        String url = AppConstants.apiBaseUrl + "icon/" + clientId;
        PendingRequest pending = new PendingRequest();
        // The client id, title and body travel with the callback, so they are at hand when the
        // icon arrives.
        pending.callback = new IconDownloadCallback(clientId, title, body, context);
        FileLoader loader = NetworkManager.getFileLoader();
        FileRequest request = new FileRequest(loader, url, null, new PendingRequestFileListener(pending));
        // Checking and registering under the loader's inFlight lock means only the first caller
        // for a URL creates the PendingFetch and the network request. Later callers add their
        // request to it and return.
        synchronized (loader.inFlight) {
            PendingFetch fetch = loader.inFlight.get(url);
            if (fetch != null) {
                fetch.requests.add(request);
                return;
            }
            loader.inFlight.put(url, new PendingFetch(loader, request));
        }
        // The request is issued outside the lock. Both listeners get the loader and the URL so
        // they can find the PendingFetch again.
        NetworkManager.addToRequestQueue(new NetworkResponseRequest(context, url,
                new FileLoadResponseListener(loader, url), new FileLoadErrorListener(loader, url)));
    }

    // ---------------------------------------------------------------- scheduled alarms

    /**
     * Uploads the bands' data every hour.
     */
    public static void startAlarm(Context context) {
        // ELAPSED_REALTIME does not wake the phone, so a due run waits until the device is awake.
        // The first run is due one hour from now, and inexact timing lets the system batch it.
        // Calling again replaces the alarm, because the PendingIntent matches.
        alarmManager(context).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR,
                PendingIntent.getService(context, 0, serviceIntent(context, "NabuUploadService"), pendingFlags()));
    }

    /**
     * Fills gaps in the stored fitness records every hour.
     */
    public static void startFitnessAlarm(Context context) {
        // Request code 0 is also used by startAlarm, but the target components differ, so the two
        // PendingIntents and their alarms stay separate.
        alarmManager(context).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR,
                PendingIntent.getService(context, 0, serviceIntent(context, "FitnessProcessService"), pendingFlags()));
    }

    /**
     * Scans for nearby bands every 15 minutes while pulse is on for the current band; otherwise
     * the scans stop.
     */
    public static void setPulseAlarm(Context context, boolean enable) {
        // The pulse flag is read from the current band's settings.
        BandSettings settings = loadBandSettings(context);
        PendingIntent operation = PendingIntent.getService(context, 0, serviceIntent(context, "PulseService"), pendingFlags());
        AlarmManager alarmManager = alarmManager(context);
        // The alarm is cancelled first, so a disable, a missing settings record or Pulse other
        // than 1 all end with no scan alarm.
        alarmManager.cancel(operation);
        if (enable && settings != null && settings.Pulse == 1) {
            // A WAKEUP alarm, unlike the hourly ones, so scans run even while the phone sleeps.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES, operation);
        }
    }

    /**
     * One minute on, NotifyInvalidFitnessTimeService re-times the records the band sent before its
     * clock was set (the values are in the INVALID_FITNESS_* prefs).
     */
    public static void scheduleInvalidFitnessAlarm(Context context) {
        Intent intent = serviceIntent(context, "NotifyInvalidFitnessTimeService");
        intent.putExtra("EXTRA_ACTION", "ACTION_PROCESS_INVALID_FITNESS");
        // A one-shot alarm. Scheduling again within the minute replaces the pending one, because
        // component and request code 1 match; the extra is not part of that match.
        alarmManager(context).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000L,
                PendingIntent.getService(context, 1, intent, pendingFlags()));
    }

    /**
     * The app's services are named rather than linked, so this class builds apart from them.
     */
    static Intent serviceIntent(Context context, String simpleName) {
        Intent intent = new Intent();
        // The class name is fixed under the services package, and the component's package is the
        // context's app, e.g. "PulseService" targets
        // com.tallavik.android.nabuutility.services.PulseService.
        intent.setComponent(new ComponentName(context, "com.tallavik.android.nabuutility.services." + simpleName));
        return intent;
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static int pendingFlags() {
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent. FLAG_IMMUTABLE
        // stops other apps from filling in the intent.
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    // ---------------------------------------------------------------- notifications on the phone

    public static void showNotification(Context context, String title, String body) {
        // The id is the current time masked to 27 bits, so successive calls normally get separate
        // notifications. Ids repeat only every 2^27 ms, about 37 hours.
        notificationManager(context).notify((int) (System.currentTimeMillis() & 0x7FFFFFF),
                builder(context).setContentTitle(title).setContentText(body).setAutoCancel(true).build());
    }

    /**
     * While DND is on for a band, an ongoing notification says so; it goes when DND goes off.
     */
    public static void showDndNotification(Context context, String address, boolean on) {
        showModeNotification(context, dndNotificationId(address), on, R.string.dnd_mode_enabled_for_, address);
    }

    public static void showSleepModeNotification(Context context, String address, boolean on) {
        showModeNotification(context, sleepNotificationId(address), on, R.string.sleep_mode_enabled_for_, address);
    }

    private static void showModeNotification(Context context, int id, boolean on, int textId, String address) {
        // Off cancels by id without checking that the notification was shown. On re-posts under
        // the same id, replacing any earlier one.
        if (!on) {
            notificationManager(context).cancel(id);
            return;
        }
        String name = AppSingleton.getInstance().getDeviceName(context, address);
        // The text is the mode's string followed by the band's name, or by its address when no
        // name is stored.
        notificationManager(context).notify(id, builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textId) + (TextUtils.isEmpty(name) ? address : name))
                .setOngoing(true).build());
    }

    /**
     * Removes the band's DND and sleep-mode notifications.
     */
    public static void cancelNotifications(Context context, String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        notificationManager(context).cancel(dndNotificationId(address));
        notificationManager(context).cancel(sleepNotificationId(address));
    }

    /**
     * True for the app's own notifications about a connected band, which are not sent to bands.
     */
    public static boolean isConnectedDevice(int notificationId) {
        // Ids are recomputed from the connected addresses, so a notification matches only while
        // its band is listed as connected.
        for (String address : AppSingleton.getInstance().getConnectedDevice()) {
            if (notificationId == dndNotificationId(address) || notificationId == sleepNotificationId(address)) {
                return true;
            }
        }
        return false;
    }

    private static int dndNotificationId(String address) {
        // Ids come from String.hashCode of a prefix plus the address, which is the same on every
        // call, so show and cancel reach the same notification. The DND and SLEEP prefixes give
        // each band two different inputs.
        return ("DND" + address).hashCode();
    }

    private static int sleepNotificationId(String address) {
        return ("SLEEP" + address).hashCode();
    }

    private static NotificationManager notificationManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The channel is created on the first call that finds it
        // missing, and later calls reuse it.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }

    private static Notification.Builder builder(Context context) {
        // Before API 26, the builder is made without a channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // The small icon is the app's own icon, taken from its ApplicationInfo.
        return builder.setSmallIcon(context.getApplicationInfo().icon);
    }

    // ---------------------------------------------------------------- messages to the band

    public static void sendTestNotification(Context context, String address) {
        // The body is the "test" and "message" strings joined by one blank.
        sendToBand(context, address, NabuNotification.IconSet.TEST_NOTIFICATION, context.getString(R.string.app_name),
                concatToString(context.getString(R.string.test), " ", context.getString(R.string.message)));
    }

    /**
     * Tells the band a hi-five with another band was recorded.
     */
    public static void sendHiFiveNotification(Context context, String address) {
        // The body is a single blank rather than empty.
        sendToBand(context, address, NabuNotification.IconSet.SHAKE_HANDS, context.getString(R.string.hi_five), " ");
    }

    private static void sendToBand(Context context, String address, String icon, String title, String body) {
        // A null or invalid address sends nothing.
        if (!isValidBluetoothAddress(address)) {
            return;
        }
        NabuNotification notification = new NabuNotification();
        notification.type = NabuNotification.TYPE_LOCAL;
        // The icon name is looked up in IconSet's map; the double cast unboxes the Integer and
        // keeps its low 8 bits.
        notification.iconResID = (byte) (int) NabuNotification.IconSet.getIconMap().get(icon);
        notification.text1 = title;
        // Only the body is cut to 160 UTF-8 bytes; the title goes out as given.
        notification.text2 = truncate(body);
        // One queue per call, started under EXTRA_DEVICE_QUEUE_ITEM like DeviceQueueSender's own
        // helpers.
        DeviceQueueSender.startBleEventService(context, "EXTRA_DEVICE_QUEUE_ITEM",
                QueueGenerator.getInstance().getDeviceQueueForSendingMessage(context, address, notification));
    }

    /**
     * A phone notification as the band shows it: the app's icon kind, the title and the text.
     */
    public static NabuNotification parseNotification(Context context, StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        CharSequence title = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TITLE);
        // Title and text come from the notification's extras, and either may be missing.
        CharSequence text = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TEXT);
        if (TextUtils.isEmpty(text)) {
            // Without body text the ticker text is used; that may be null too, which is handled
            // below.
            text = notification.tickerText;
        }
        if (TextUtils.isEmpty(title)) {
            try {
                PackageManager pm = context.getPackageManager();
                // Without a title, the app's label is used, or its package name when the package
                // cannot be found.
                title = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                title = packageName;
            }
        }
        NabuNotification nabuNotification = new NabuNotification();
        nabuNotification.type = NabuNotification.TYPE_LOCAL;
        // iconFor returns an IconSet name, which is mapped to the band's icon byte.
        nabuNotification.iconResID = (byte) (int) NabuNotification.IconSet.getIconMap().get(iconFor(context, packageName));
        nabuNotification.text1 = title.toString();
        // A body that is still missing becomes one blank, and it is then cut to the band's limit.
        nabuNotification.text2 = truncate(text == null ? " " : text.toString());
        return nabuNotification;
    }

    private static String iconFor(Context context, String packageName) {
        // Order decides: a package that handles SMS counts as SMS even if it also handles mail.
        // Each check queries the package manager again, so newly installed apps are picked up.
        if (getSmsPackages(context).contains(packageName)) return NabuNotification.IconSet.SMS;
        if (getEmailPackages(context).contains(packageName)) return NabuNotification.IconSet.EMAIL;
        if (getCalendarPackages(context).contains(packageName) || getAlarmPackages(context).contains(packageName)) {
            return NabuNotification.IconSet.REMAINDER;
        }
        // Next come fixed package names and prefixes, matched exactly or by prefix. Anything else
        // gets DEFAULT.
        if (packageName.startsWith("com.facebook.")) return NabuNotification.IconSet.FACEBOOK;
        if (packageName.equals("com.twitter.android")) return NabuNotification.IconSet.TWITTER;
        if (packageName.equals("com.whatsapp")) return NabuNotification.IconSet.WHATS_APP;
        if (packageName.startsWith("com.skype.")) return NabuNotification.IconSet.SKYPE;
        if (packageName.startsWith("com.foursquare.") || packageName.equals("com.joelapenna.foursquared")) {
            return NabuNotification.IconSet.FOUR_SQUARE;
        }
        if (packageName.equals("com.google.android.apps.maps")) return NabuNotification.IconSet.GOOGLE_MAPS;
        if (packageName.equals("com.tencent.mm")) return NabuNotification.IconSet.WECHAT;
        if (packageName.equals("com.instagram.android")) return NabuNotification.IconSet.INSTAGRAM;
        if (packageName.equals("com.tallavik.comms")) return NabuNotification.IconSet.RAZER_COMMS;
        return NabuNotification.IconSet.DEFAULT;
    }

    /**
     * Each lookup here lists the packages with an activity for one intent: composing an SMS,
     * composing mail, setting an alarm, placing a call or inserting a calendar event.
     */
    public static List<String> getSmsPackages(Context context) {
        return handlers(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
    }

    public static List<String> getEmailPackages(Context context) {
        return handlers(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
    }

    public static List<String> getAlarmPackages(Context context) {
        return handlers(context, new Intent(AlarmClock.ACTION_SET_ALARM));
    }

    public static List<String> getCallPackages(Context context) {
        return handlers(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:")));
    }

    public static List<String> getCalendarPackages(Context context) {
        return handlers(context, new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI));
    }

    /**
     * Phone and dialer apps: their notifications are not sent to the band.
     */
    public static Set<String> getCallAndDialPackages(Context context) {
        Set<String> packages = new LinkedHashSet<>(getCallPackages(context));
        // Call handlers first, then dial handlers; the LinkedHashSet drops repeats and keeps that
        // order.
        packages.addAll(handlers(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"))));
        return packages;
    }

    private static List<String> handlers(Context context, Intent intent) {
        List<String> packages = new ArrayList<>();
        // Queried with no flags. A package with several matching activities is listed once, where
        // it first appears.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            String name = info.activityInfo.packageName;
            if (!packages.contains(name)) {
                packages.add(name);
            }
        }
        return packages;
    }

    // ---------------------------------------------------------------- association

    /**
     * Remembers the band for association with the account and starts BandAssociationService.
     */
    public static void startAssociation(Context context, String bandId) {
        if (TextUtils.isEmpty(bandId)) {
            return;
        }
        // The stored set is copied, changed and written back whole, never edited in place.
        Set<String> stored = NabuPrefs.getStringSet2(context, "ASSOCIATE");
        Set<String> bands = stored == null ? new HashSet<String>() : new HashSet<>(stored);
        bands.add(bandId);
        NabuPrefs.putStringSet(context, "ASSOCIATE", bands);
        // The service is started on every call, even when the band was already in the set.
        context.startService(serviceIntent(context, "BandAssociationService"));
    }

    public static void stopAssociation(Context context, String bandId) {
        Set<String> stored = NabuPrefs.getStringSet2(context, "ASSOCIATE");
        // Only an id that is in the set causes a write, and the service is not stopped here.
        if (stored != null && stored.contains(bandId)) {
            Set<String> bands = new HashSet<>(stored);
            bands.remove(bandId);
            NabuPrefs.putStringSet(context, "ASSOCIATE", bands);
        }
    }

    // ---------------------------------------------------------------- tokens and account

    public static void saveAccessToken(Context context, Token token) {
        // Only the access-token string is kept from the Token.
        NabuPrefs.putString(context, KEY_ACCESS_TOKEN, token.accessToken);
    }

    public static String getStoredAccessToken(Context context) {
        return NabuPrefs.getString2(context, KEY_ACCESS_TOKEN);
    }

    /**
     * The app's own refresh token.
     */
    public static void saveRefreshTokenValue(Context context, Token token) {
        NabuPrefs.putString(context, KEY_REFRESH_TOKEN, token.refreshToken);
    }

    public static String getStoredRefreshToken(Context context) {
        return NabuPrefs.getString2(context, KEY_REFRESH_TOKEN);
    }

    /**
     * The refresh token issued to a third-party client.
     */
    public static void saveRefreshToken(Context context, String clientId, Token token) {
        // The prefix plus the client id, e.g. client "abc" is stored under REFRESH_TOKEN_abc.
        NabuPrefs.putString(context, KEY_CLIENT_REFRESH_TOKEN + clientId, token.refreshToken);
    }

    public static boolean hasRefreshToken(Context context, String clientId) {
        // An empty client id returns false without reading the prefs.
        return !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(NabuPrefs.getString2(context, KEY_CLIENT_REFRESH_TOKEN + clientId));
    }

    public static void removeRefreshToken(Context context, String clientId) {
        // A client's refresh token and its association flag are removed together.
        NabuPrefs.remove(context, KEY_CLIENT_REFRESH_TOKEN + clientId);
        NabuPrefs.remove(context, KEY_CLIENT_ASSOCIATED + clientId);
    }

    public static void setTptClientAssociated(Context context, String clientId, boolean associated) {
        NabuPrefs.putBoolean(context, KEY_CLIENT_ASSOCIATED + clientId, associated);
    }

    /**
     * Whether the push service has reported its binding; nothing sets it yet, so push starts at
     * each sign-in.
     */
    public static boolean isBindFlagOk(Context context) {
        return NabuPrefs.getBoolean2(context, KEY_BIND_FLAG);
    }

    /**
     * True on the first start only.
     */
    public static boolean isFirstRun(Context context) {
        // The first call sets the flag, so only that call returns true; every later call returns
        // false, including later calls in the same run.
        boolean done = NabuPrefs.getBoolean2(context, KEY_FIRST_RUN_DONE);
        if (!done) {
            NabuPrefs.putBoolean(context, KEY_FIRST_RUN_DONE, true);
        }
        return !done;
    }

    /**
     * A user with a verified phone number or e-mail address.
     */
    public static boolean isUserVerified(UserData userData) {
        if (userData == null) {
            return false;
        }
        // Phone logins are checked before e-mail logins, and any single verified login is enough.
        for (int i = 0; i < userData.GetPhoneLoginCount(); i++) {
            if (userData.GetPhoneLogin(i).Verified) {
                return true;
            }
        }
        for (int i = 0; i < userData.GetEmailLoginCount(); i++) {
            if (userData.GetEmailLogin(i).Verified) {
                return true;
            }
        }
        return false;
    }

    /**
     * The copy of the account's profile kept on the phone; null when none is kept.
     */
    public static UserData loadUserData(Context context) {
        String json = NabuPrefs.getString2(context, KEY_USER_DATA);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A field is set only when its key exists, so a missing key leaves that field at the
            // UserData default.
            JSONObject o = new JSONObject(json);
            UserData data = new UserData();
            if (o.has("accountId")) data.SetRazerId(o.getString("accountId"));
            if (o.has("firstName")) data.SetFirstName(o.getString("firstName"));
            if (o.has("lastName")) data.SetLastName(o.getString("lastName"));
            if (o.has("nickname")) data.SetNickname(o.getString("nickname"));
            // Enum fields are stored by name(). An unknown name throws IllegalArgumentException,
            // which is caught below, so one bad value makes the whole load return null.
            if (o.has("gender")) data.SetGender(Gender.valueOf(o.getString("gender")));
            // The birthdate is stored as epoch milliseconds.
            if (o.has("birthdate")) data.SetBirthdate(new Date(o.getLong("birthdate")));
            if (o.has("fitnessUnit")) data.SetFitnessUnit(FitnessUnit.valueOf(o.getString("fitnessUnit")));
            if (o.has("height")) data.SetHeight((float) o.getDouble("height"));
            if (o.has("weight")) data.SetWeight((float) o.getDouble("weight"));
            if (o.has("locale")) data.SetLocale(o.getString("locale"));
            if (o.has("language")) data.SetLanguage(Language.valueOf(o.getString("language")));
            JSONArray emails = o.optJSONArray("emails");
            for (int i = 0; emails != null && i < emails.length(); i++) {
                data.AddEmailLogin(emails.getJSONObject(i).getString("login"), emails.getJSONObject(i).getBoolean("verified"));
            }
            JSONArray phones = o.optJSONArray("phones");
            for (int i = 0; phones != null && i < phones.length(); i++) {
                data.AddPhoneLogin(phones.getJSONObject(i).getString("login"), phones.getJSONObject(i).getBoolean("verified"));
            }
            if (o.has("avatar")) {
                // The avatar is PNG bytes in Base64. Invalid Base64 throws
                // IllegalArgumentException, which is caught below, and image bytes that cannot be
                // decoded give a null bitmap.
                byte[] png = Base64.decode(o.getString("avatar"), Base64.DEFAULT);
                data.SetAvatar(BitmapFactory.decodeByteArray(png, 0, png.length));
            }
            return data;
        } catch (JSONException | IllegalArgumentException e) {
            Logger2.logLongError(TAG, "loadUserData: " + e.getMessage());
            return null;
        }
    }

    public static void saveUserDataLocally(Context context, UserData data) {
        if (data == null) {
            return;
        }
        try {
            JSONObject o = new JSONObject();
            // Each field is written only when its Has check is true, using the keys that
            // loadUserData reads.
            if (data.HasRazerId()) o.put("accountId", data.GetRazerId());
            if (data.HasFirstName()) o.put("firstName", data.GetFirstName());
            if (data.HasLastName()) o.put("lastName", data.GetLastName());
            if (data.HasNickname()) o.put("nickname", data.GetNickname());
            if (data.HasGender()) o.put("gender", data.GetGender().name());
            if (data.HasBirthdate()) o.put("birthdate", data.GetBirthdate().getTime());
            if (data.HasFitnessUnit()) o.put("fitnessUnit", data.GetFitnessUnit().name());
            if (data.HasHeight()) o.put("height", data.GetHeight());
            if (data.HasWeight()) o.put("weight", data.GetWeight());
            if (data.HasLocale()) o.put("locale", data.GetLocale());
            if (data.HasLanguage()) o.put("language", data.GetLanguage().name());
            // Both login arrays are always written, empty when there are no logins.
            JSONArray emails = new JSONArray();
            for (int i = 0; i < data.GetEmailLoginCount(); i++) {
                emails.put(new JSONObject().put("login", data.GetEmailLogin(i).Login).put("verified", data.GetEmailLogin(i).Verified));
            }
            o.put("emails", emails);
            JSONArray phones = new JSONArray();
            for (int i = 0; i < data.GetPhoneLoginCount(); i++) {
                phones.put(new JSONObject().put("login", data.GetPhoneLogin(i).Login).put("verified", data.GetPhoneLogin(i).Verified));
            }
            o.put("phones", phones);
            if (data.HasAvatar() && data.GetAvatar() != null) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality of 100 has no effect. NO_WRAP keeps the Base64
                // on one line.
                data.GetAvatar().compress(Bitmap.CompressFormat.PNG, 100, png);
                o.put("avatar", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            }
            // The whole profile, avatar included, is one string pref that is replaced on every
            // save.
            NabuPrefs.putString(context, KEY_USER_DATA, o.toString());
        } catch (JSONException e) {
            Logger2.logLongError(TAG, "saveUserDataLocally: " + e.getMessage());
        }
    }

    /**
     * Sends the profile to the account server, then keeps the copy on the phone. Runs on the
     * caller's (background) thread; a failed upload throws and keeps nothing.
     */
    public static void syncUserProfile(Context context, UserData data)
            throws CopException, InvalidTokenException, NotLoggedInException {
        SynapseAccountManager.getInstance().uploadUserData(context, data);
        // Reached only when the upload returns normally.
        saveUserDataLocally(context, data);
    }

    /**
     * ActivityLogin is started by name, as AuthenticatorRouteTask does, in a new task.
     */
    public static void startLoginActivity(Context context) {
        try {
            // The class is resolved from the app's package name at run time. If it is missing,
            // only a log line results.
            Intent intent = new Intent(context, Class.forName(context.getPackageName() + ".ActivityLogin"));
            // NEW_TASK allows starting from a context that is not an activity, and CLEAR_TASK
            // drops the activities already in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            Logger2.logLongError(TAG, "startLoginActivity: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network, counts as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNoNetworkDialog(Context context) {
        // The dialog is shown from the given context, so that context must be able to show
        // windows, as an activity can.
        new AlertDialog.Builder(context)
                .setTitle(R.string.no_network_connection)
                .setMessage(R.string.a_network_connection_is_required_to_manage_your_bands_and_the_fitness_data_on_the_server_)
                .setPositiveButton(R.string.ok, null)
                .create().show();
    }

    public static boolean isValidEmail(String email) {
        // The platform's EMAIL_ADDRESS pattern must match the whole string.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhoneNumber(String phone) {
        // Blanks and hyphens are removed before matching.
        return !TextUtils.isEmpty(phone) && PHONE_PATTERN.matcher(phone.replaceAll("[\\s-]", "")).matches();
    }

    // ---------------------------------------------------------------- assets and countries

    public static String readAssetFile(Context context, String fileName) {
        try {
            // The whole asset is read and decoded as UTF-8. Any read failure returns "".
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger2.logLongError(TAG, "readAssetFile " + fileName + ": " + e.getMessage());
            return "";
        }
    }

    public static List<Country> loadCountryList(Context context) throws JSONException {
        // The "" returned by a failed read makes JSONArray throw JSONException, which goes to the
        // caller.
        JSONArray array = new JSONArray(readAssetFile(context, "countrylist.json"));
        List<Country> countries = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            countries.add(Country.parse(array.getJSONObject(i)));
        }
        return countries;
    }

    /**
     * The full number as PhoneLoginTask adds it: the country's dial code and the number as typed,
     * e.g. "+65" and "9123 4567" give "+659123 4567".
     */
    public static String buildPhoneNumber(List<Country> countries, int index, String number) {
        // There is no separator or clean-up, and index must be within the list, or get throws.
        return countries.get(index).dialcode + number;
    }

    // ---------------------------------------------------------------- third-party broadcasts

    /**
     * The band's fitness records from startTime (seconds) on, as a JSON array of
     * {record_time, band_id, model, data: [steps, 0, calories, distance]}.
     */
    public static String getFitnessJson(Context context, String bandId, long startTime) {
        // The model is looked up once for the band id and put into every record.
        String model = AppSingleton.getInstance().getModelByDeviceID(context, bandId);
        JSONArray array = new JSONArray();
        // Long.MAX_VALUE leaves the end of the range open, and a null result is treated as empty.
        List<Fitness> records = FitnessStore.getInstance(context).findByDeviceInTimeRange(startTime, Long.MAX_VALUE, bandId);
        for (Fitness fitness : records == null ? new ArrayList<Fitness>() : records) {
            try {
                JSONObject o = new JSONObject();
                o.put("record_time", fitness.recordTimeStamp);
                o.put("band_id", bandId);
                o.put("model", model);
                // The second slot is always 0, e.g. 1200 steps, 45 calories and 900 distance give
                // [1200,0,45,900].
                o.put("data", new JSONArray().put(fitness.steps).put(0).put(fitness.calories).put(fitness.distance));
                array.put(o);
            } catch (JSONException e) {
                // A record that fails to convert is logged and skipped, and the others are still
                // returned.
                Logger2.logLongError(TAG, "getFitnessJson: " + e.getMessage());
            }
        }
        return array.toString();
    }

    /**
     * The band's sleep sessions that start at or after startTime (seconds), as a JSON array.
     */
    public static String getSleepJson(Context context, String bandId, long startTime) {
        JSONArray array = new JSONArray();
        // Loads every stored sleep session and keeps those matching the band id and start time.
        for (NabuSleepTracker tracker : AvroStorage.getInstance(context).load(new NabuSleepTracker())) {
            if (tracker != null && TextUtils.equals(bandId, tracker.band_id) && tracker.start_time >= startTime) {
                try {
                    // data and data_in_minutes are put as the objects the tracker holds.
                    array.put(new JSONObject().put("start_time", tracker.start_time).put("end_time", tracker.end_time)
                            .put("band_id", tracker.band_id).put("model", tracker.model)
                            .put("data", tracker.data).put("data_in_minutes", tracker.data_in_minutes));
                } catch (JSONException e) {
                    Logger2.logLongError(TAG, "getSleepJson: " + e.getMessage());
                }
            }
        }
        return array.toString();
    }

    /**
     * The band's entry of pref SYNC_FLAG (when its counters were last reset), as JSON; "{}" when
     * the band has none.
     */
    public static String getSyncFlagJson(Context context, String bandId, long startTime) {
        String json = NabuPrefs.getString2(context, "SYNC_FLAG");
        if (!TextUtils.isEmpty(json)) {
            try {
                ObjectMapper mapper = mapper();
                // SYNC_FLAG holds a JSON list of per-band entries. The first entry with the band
                // id is serialized again and returned.
                List<SyncTimeModel> models = mapper.readValue(json, new TypeReference<List<SyncTimeModel>>() { });
                for (SyncTimeModel model : models) {
                    if (TextUtils.equals(bandId, model.bandId)) {
                        return mapper.writeValueAsString(model);
                    }
                }
            } catch (IOException e) {
                Logger2.logLongError(TAG, "getSyncFlagJson: " + e.getMessage());
            }
        }
        return "{}";
    }

    private static ObjectMapper mapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Unknown properties are ignored, so JSON with extra fields still maps onto the models.
        // Each call builds a new mapper.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return mapper;
    }
}
