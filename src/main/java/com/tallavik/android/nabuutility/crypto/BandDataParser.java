/*
 * Decrypts and stores data read from a band. Packets are XXTEA-decrypted with either a fixed
 * default key or a per-user key derived from the UUID saved in NabuPrefs. Sleep records are
 * unpacked into a start time, an end time and a per-minute bit string, then merged into the stored
 * NabuSleepTracker list in AvroStorage. Other raw payloads are appended to cache files. Every
 * working method is static, so the singleton holds no state.
 */
package com.tallavik.android.nabuutility.crypto;

import android.content.Context;
import android.text.TextUtils;

import com.tallavik.android.nabuutility.models.NabuSleepTracker;
import com.tallavik.android.nabuutility.storage.AvroStorage;
import com.tallavik.android.nabuutility.storage.NabuPrefs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class BandDataParser {
    private static BandDataParser instance;
    // Default key for packets marked 0x55
    private static final int[] xxteaKey = new int[] {
            0x00000000, 0x00000000, 0x00000000, 0x00000000
        };

    private BandDataParser() {
    }

    public static BandDataParser getInstance() {
        if (instance == null) {
            instance = new BandDataParser();
        }
        return instance;
    }

    /**
     * Maps a value 0–15 to its uppercase hex digit; saveSleepDetail indexes it with the high and
     * low four bits of each byte.
     */
    final protected static char[] hexChars = "0123456789ABCDEF".toCharArray();

    /**
     * Decrypts the whole 32-bit big-endian words of the input with XXTEA, using the key derived
     * from the stored UUID. It works on a copy, so the caller's array is not changed, and trailing
     * bytes past the last full word come back as they were. Any exception is printed and null is
     * returned, for example when no UUID is stored and deriveKey gives null.
     */
    public final static byte[] decryptXxtea(Context context, byte[] encrypted) {
        byte[] bOutputData = null;
        try {
            String uuid = NabuPrefs.getString2(context, "UUID");
            byte[] bUuidKey = deriveKey(uuid);
            ByteBuffer bytebufData = ByteBuffer.wrap(encrypted), bytebufKey = ByteBuffer.wrap(bUuidKey);

            byte[] subData = new byte[bytebufData.limit() - bytebufData.position()];
            bytebufData.get(subData);
            bytebufData = ByteBuffer.wrap(subData);

            // The int view holds length / 4 words; for 10 bytes it has 2 words, and bytes 8–9 are
            // never touched.
            IntBuffer data = bytebufData.asIntBuffer();
            IntBuffer key = bytebufKey.asIntBuffer();

            if (key.limit() != 4) {
                throw new IllegalArgumentException("XXTEA needs a 128-bits key");
            } else if (data.limit() < 2) {
                // if input is 1 word or less, it is left unchanged.
            } else	{
                final int delta = 0x9E3779B9;

                // The round count falls as the word count grows: 2 words give 6 + 26 = 32 rounds,
                // and 13 words give 10. sum starts at rounds × delta, wrapping in int arithmetic,
                // and steps down by delta, so the loop ends exactly when sum reaches 0.
                int rounds = 6 + 52 / data.limit(),
                v0, v1, sum = rounds * delta, z, index, point;

                v0 = data.get(point = 0);
                do {
                    index = (sum >>> 2) & 3;
                    // Words are undone from last to first. v0 always holds the word just restored
                    // to the right of position i, and v1 holds the still-encrypted word to its
                    // left.
                    for (int i = data.limit() - 1; i > 0; --i) {
                        v1 = data.get(i - 1);
                        z = data.get(i);
                        int keyMix = ((v1 ^ key.get((i & 3) ^ index)) + (v0 ^ sum));
                        int prevShiftMix = ((v1 >>> 5) ^ (v0 << 2));
                        int nextShiftMix = ((v0 >>> 3) ^ (v1 << 4));
                        // Java gives + a higher precedence than ^, so this computes keyMix ^
                        // (prevShiftMix + nextShiftMix); putting parentheses around keyMix ^
                        // prevShiftMix would change the result.
                        data.put(i, v0 = (z - (keyMix ^ prevShiftMix + nextShiftMix)));
                    }
                    // Word 0 comes last and wraps around: its left neighbour is the last word,
                    // which this round has already rewritten.
                    v1 = data.get(data.limit() - 1);
                    z = data.get(point = 0);
                    int keyMix = ((v1 ^ key.get((point & 3) ^ index)) + (v0 ^ sum));
                    int prevShiftMix = ((v1 >>> 5) ^ (v0 << 2));
                    int nextShiftMix = ((v0 >>> 3) ^ (v1 << 4));
                    data.put(point, v0 = (z - (keyMix ^ prevShiftMix + nextShiftMix)));
                    sum -= delta;
                }
                while (sum != 0);

            }
            bOutputData = bytebufData.array();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bOutputData;
    }

    /**
     * Decrypts one 10-byte band packet. Byte 0 chooses the key (0x55 default, 0xAA per-user), byte
     * 1 is only logged, and bytes 2–9 go through Xxtea.decrypt. The result is rebuilt as 0x55, 10,
     * then the decrypted bytes; any exception is printed and null is returned.
     */
    public final static byte[] decodePacket(Context context, byte[] encrypted)
    {
        byte[] bOutputData = null;
        try {
            byte indicate = encrypted[0];
            byte plen = encrypted[1];
            Logger2.logLongError("indicate", toHex(indicate));
            Logger2.logLongError("packet len", toHex(plen));
            byte[] bKey = null;

            // toHex prints a negative byte in its unsigned two-digit form, so (byte) 0xAA yields
            // "AA" and this comparison matches.
            if (toHex(indicate).equalsIgnoreCase("55"))
            {
                //default
                bKey = defaultKey();
                Logger2.logLongError("default key", "selected");
            }
            else if (toHex(indicate).equalsIgnoreCase("AA"))
            {
                //user
                String uuid = NabuPrefs.getString2(context, "UUID");
                bKey = deriveKey(uuid);
                Logger2.logLongError("user key", "selected");
            }

            // This always takes eight bytes; for a packet shorter than 10 bytes, copyOfRange fills
            // the missing tail with zeros.
            byte[] bEncData = Arrays.copyOfRange(encrypted, 2, 10);

            byte[] bDecData = Xxtea.decrypt(bEncData, bKey);

            byte[] plainPacket = new byte[10];
            ByteBuffer bufPlain = ByteBuffer.wrap(plainPacket);

            // The header is always 85 then 10, whichever key was used. The buffer has room for
            // exactly 8 decrypted bytes; more would overflow, and the catch would return null.
            bufPlain.put((byte)85);
            bufPlain.put((byte)10);
            bufPlain.put(bDecData);
            bOutputData = bufPlain.array();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bOutputData;
    }

    private static String toHex(byte aByte) {
        return String.format("%02X", aByte);
    }

    /**
     * Builds the 16-byte user key as the SHA-1 of the UUID without its first four characters,
     * encoded in the platform default charset. Only the first 16 of the 20 digest bytes are kept.
     * A null or empty UUID returns null, and substring needs the UUID to have at least four
     * characters.
     */
    public static byte[] deriveKey(String uuid)
    {
        byte[] bOutput = null;
        if (!TextUtils.isEmpty(uuid)) {
            String truncatedToken = uuid.substring(4, uuid.length());
            try {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(truncatedToken.getBytes());

                byte[] digested = md.digest();

                bOutput = Arrays.copyOfRange(digested, 0, 16);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return bOutput;
    }

    /**
     * Packs the four xxteaKey words into 16 bytes, big-endian as ByteBuffer writes by default, so
     * word 0 fills bytes 0–3.
     */
    public static byte[] defaultKey()
    {
        ByteBuffer bufKey2 = ByteBuffer.wrap(new byte[16]);
        for (int i : xxteaKey) {
            bufKey2.putInt(i);
        }

        return bufKey2.array();
    }

    /**
     * Appends data to nabu_data/<type>_<fileName>.bin under the cache directory, creating the
     * folder and the file if they are missing. Repeated calls with the same names grow the same
     * file. Every failure is logged and then swallowed.
     */
    public static void saveFile(Context context, String type, String fileName, byte[] data) {

        try {
            File mFilePath = new File(context.getCacheDir().getAbsolutePath()
                    + "/nabu_data");
            mFilePath.mkdirs();
            String path = mFilePath.getAbsolutePath() + "/" + type + "_"+fileName+".bin";
            Logger2.logError("Saving file " + path + " Data = " + NabuUtility.bytesToHex(data));
            Logger2.reportToCrashlytics("Saving file " + path + " Data = " + NabuUtility.bytesToHex(data));
            File file2Delete = new File(path);
            if(!file2Delete.exists()) {
                file2Delete.createNewFile();
            }

            // The true flag opens the file in append mode, so earlier content is kept.
            BufferedOutputStream writer = new BufferedOutputStream(
                    new FileOutputStream(
                            file2Delete, true));
            writer.write(data);
            writer.flush();
            writer.close();
            if(type.equals("file_fitness")) {
                byte day = data[0];
                byte month = data[1];
                byte year = data[2];
                byte hour = data[3];
                byte min = data[4];
                int totalStep = NabuUtility.toShort(data[5], data[6]);
                int uncertainStep = NabuUtility.toShort(data[7], data[8]);
                int miles = NabuUtility.toShort(data[9], data[10]);
                int calories = NabuUtility.toShort(data[11], data[12]);
            }
        } catch (FileNotFoundException e) {
            Logger2.logLongError("saveFile", e
                    .getMessage());
            Logger2.reportToCrashlytics("saveFile:"+e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Logger2.logLongError("saveFile", e
                    .getMessage());
            Logger2.reportToCrashlytics("saveFile:"+e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Logger2.logLongError("saveFile", e
                    .getMessage());
            Logger2.reportToCrashlytics("saveFile:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Turns one sleep record into a NabuSleepTracker and stores it. Bytes 0–1 hold a big-endian
     * minute count, bytes 2–6 hold the start as year, month, day, hour and minute in GMT, and
     * bytes 7 onward hold one bit per minute. Nothing is saved for an empty bandId, empty data or
     * a signed year byte outside 1–127, and all failures are printed and swallowed.
     */
    public static void saveSleepDetail(Context context, String bandId, byte[] data) {
        try {
            if (!TextUtils.isEmpty(bandId) && data.length > 0) {
                byte[] tb = extractTimeBytes(data);
                if (tb[0] > 0) {
                    byte d = data[0];
                    byte e = data[1];
                    int value = (d & 0xFF) << 8 | (e & 0xFF);
                    // number of minutes
                    long originTime = parseTimestamp(data); //in seconds
                    Calendar cal = Calendar.getInstance();
                    // The end time is the start of the last minute: for 480 minutes it is 479 × 60
                    // = 28740 seconds after originTime.
                    cal.setTimeInMillis(originTime * 1000
                            + (value - 1) * 60 /* seconds */ * 1000 /* milliseconds */);
                    long newtime = cal.getTimeInMillis() / 1000; //in seconds

                    Logger2.logError(Long.toString(newtime));
                    byte[] byte2save = new byte[data.length - 7];
                    System.arraycopy(data, 7, byte2save, 0, byte2save.length);
                    NabuSleepTracker tracker = new NabuSleepTracker();
                    tracker.start_time = originTime;
                    tracker.end_time = newtime;
                    tracker.band_id = bandId;
                    tracker.model = AppConstants.nabuModel;

                    char[] hexChars1 = new char[byte2save.length * 2];
                    for ( int j = 0; j < byte2save.length; j++ ) {
                        int v = byte2save[j] & 0xFF;
                        hexChars1[j * 2] = hexChars[v >>> 4];
                        hexChars1[j * 2 + 1] = hexChars[v & 0x0F];
                    }
                    tracker.setRawData(new String(hexChars1));
                    String strBitArray = toBitString(byte2save);
                    // Keeps one character per recorded minute, which cuts the padding bits of the
                    // last byte. value must not exceed 8 × (data.length − 7), or substring throws
                    // and nothing is saved; 480 minutes needs 60 bitmap bytes.
                    strBitArray = strBitArray.substring(0, value);
                    tracker.setRawDataInMinutes(strBitArray);
                    //code to save to Db clean duplicate and previous day entries
                    List<NabuSleepTracker> listSleepDetail = null;
                    AvroStorage databaseWrapper = AvroStorage.getInstance(context);
                    try {
                        // The whole stored list is read so that it can be rewritten. Entries that
                        // start before the previous day's start are dropped, and so are exact
                        // repeats of this record (same band, start and end).
                        listSleepDetail = databaseWrapper.load(
                                new NabuSleepTracker());
                        if(listSleepDetail.size() > 0) {
                            long yesStart = NabuUtility.getPreviousDayStartMillis() / 1000;
                            Iterator<NabuSleepTracker> i = listSleepDetail.iterator();
                            while (i.hasNext()) {
                                NabuSleepTracker ot = i.next(); // must be called before you can call i.remove()
                                if ((ot != null
                                        && ot.start_time < yesStart)
                                        || (ot.band_id.equals(bandId)
                                        && ot.start_time == originTime
                                        && ot.end_time == newtime)) {
                                    i.remove();
                                }
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // If load threw, only the new record gets written, because reset below clears
                    // the stored entries first.
                    if (listSleepDetail == null) {
                        listSleepDetail = new ArrayList<>(1);
                    }

                    listSleepDetail.add(tracker);

                    // reset must come before saveAll, because the list already holds every entry
                    // to keep plus the new one; writing it into a cleared store avoids doubles.
                    databaseWrapper.reset(new NabuSleepTracker());

                    databaseWrapper.saveAll(listSleepDetail);

                    Logger2.logLongError("SaveSleepDetail", tracker.start_time + ": " + tracker.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* return the five time bytes at offsets 2 to 6 */
    private static byte[] extractTimeBytes(byte[] data) {
        byte[] timeBytes = new byte[5];
        System.arraycopy(data, 2, timeBytes, 0, 5);
        return timeBytes;
    }

    /**
     * Reads bytes 2–6 as unsigned values and writes each with %02d plus a hyphen (5 becomes
     * "05-"), which matches the pattern "yy-M-dd-HH-mm-". The string is parsed in GMT and returned
     * as epoch seconds. A parse failure is printed and 0 is returned.
     */
    private static long parseTimestamp(byte[] data) {
        SimpleDateFormat format = new SimpleDateFormat("yy-M-dd-HH-mm-", Locale.ROOT);

        TimeZone gmt = TimeZone.getTimeZone("GMT");
        format.setTimeZone(gmt);
        byte[] timeBytes = extractTimeBytes(data);
        StringBuilder formattedDate = new StringBuilder();
        for (int i = 0; i < 5; ++i) {
            formattedDate.append(String.format("%02d", (int) timeBytes[i] & 0xFF));
            formattedDate.append('-');
        }
        String dateString = formattedDate.toString();
        Date date1;
        long epoch = 0;
        try {
            date1 = format.parse(dateString);
            Logger2.logError(dateString);
            Logger2.logError("Date - Time in milliseconds : " + date1.getTime());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date1);
            epoch = cal.getTimeInMillis()/1000; //in seconds
            Logger2.logError(Long.toString(epoch));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return epoch;
    }

    /**
     * Expands bytes into '0'/'1' characters, most significant bit first, so 0xA0 becomes
     * "10100000". The shift binds tighter than & 0x80, so bit i % 8 is moved to the top position
     * and tested there.
     */
    private static String toBitString(byte[] bytes) {
        StringBuilder s = new StringBuilder(bytes.length * Byte.SIZE);
        for( int i = 0; i < bytes.length * Byte.SIZE; i++ )
            s.append((bytes[i / Byte.SIZE] << i%Byte.SIZE & 0x80) == 0 ? '0' : '1');
        return s.toString();
    }
}
