/*
 * Builds the byte packets sent to a band and unwraps packets received from it. Most builders start
 * with a type byte and a length byte that counts the header too, then the payload. Long payloads
 * (icon bytes, body text) are split into numbered chunks of at most 17 payload bytes each.
 * decryptResponse hands received bytes to BandDataParser.decryptXxtea, while decryptPacket only
 * strips the two header bytes. The UUID packet takes its key from the stored "UUID" preference and
 * uses it both to transform the uuid and to compute the trailing verify code.
 */
package com.tallavik.android.nabuutility.crypto;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.tallavik.android.nabuutility.models.NabuNotification;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Factory class for band packets
 */
public final class BandPacketFactory {

    private static BandPacketFactory instance;

    private BandPacketFactory() {
    }

    public static BandPacketFactory getInstance() {
        if (instance == null) {
            instance = new BandPacketFactory();
        }
        return instance;
    }


    /**
     * Returns false both when the device has no Bluetooth adapter and when the adapter is switched
     * off.
     */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * packet[0] picks the layout and packet[1] is the exclusive end index of the payload, counting
     * the two header bytes. Type 1 accepts only length 9, which gives 7 payload bytes (indices 2
     * to 8). Type 2 copies bytes 2 to length-1 when the packet is long enough, so length 6 gives 4
     * bytes. Any other type, or a failed check, leaves the result null. Both bytes are read as
     * signed, so a length byte above 127 is negative, and copyOfRange throws when that end falls
     * below 2.
     */
    public static byte[] decryptPacket(byte[] packet) {
        int type = packet[0];
        int length = packet[1];
        byte[] data = null;
        switch (type) {
            case 1:
                if (length == 9 && packet.length >= 9) {
                    data = Arrays.copyOfRange(packet, 2, length);
                }
                break;
            case 2:
                if (packet.length >= length) {
                    data = Arrays.copyOfRange(packet, 2, length);
                }
                break;
            default:
                break;
        }
        Logger2.logLongError("SleepData", "Decrytped=" + NabuUtility.bytesToHex(packet) + " " + NabuUtility.bytesToHex(data));
        return data;
    }

    /**
     * Null or empty input skips decryption and returns null; otherwise the context and bytes go to
     * BandDataParser.decryptXxtea.
     */
    public static byte[] decryptResponse(Context context, byte[] packet) {
        byte[] response = null;
        if (packet != null && packet.length != 0) {
            BandDataParser parser = BandDataParser.getInstance();
            response = parser.decryptXxtea(context, packet);
            Logger2.logLongError("NabuBLE_DECRYPTED", NabuUtility.bytesToHex(response));
        }
        return response;
    }

    public static byte[] buildHandshakePacket() {
        // Three bytes: 0xA8, the total length 3, and a last byte left at zero by array
        // initialisation.
        byte[] buffer = new byte[3];
        buffer[0] = (byte) 0xA8;
        buffer[1] = (byte) 3;
        return buffer;
    }

    /**
     * This method builds the icon packets
     */
    public static byte[][] buildIconPackets(NabuNotification notification) {
        // The payload is the 4-byte icon index followed by the raw icon bytes, cut into chunks of
        // up to 17 bytes. Each chunk gets header 32, then the chunk length plus 3, then the chunk
        // number counting up from 0. Example: a 40-byte icon gives totalSize 44, so ceil(44/17) =
        // 3 chunks of 17, 17 and 10 bytes, with length bytes 20, 20 and 13. A null icon1 throws
        // out of the method, because only the two I/O exceptions are caught.
        try {
            byte[] iconBytes = notification.icon1;
            int totalSize = iconBytes.length + 4; // 4: the icon index as an int
            int maxPacketLength = 17;
            int totalPacketNeeded = (int) Math.ceil((totalSize) / (maxPacketLength * 1.0d));
            Logger2.logError("total packet needed" + totalPacketNeeded);
            // Each preallocated 17-byte row is replaced by the chunk's stream output, so the rows
            // end up 3 + chunk length bytes long (at most 20).
            byte[][] packets = new byte[totalPacketNeeded][maxPacketLength];
            ByteArrayOutputStream stream;
            byte[] iconPacket = new byte[totalSize];
            // ByteBuffer writes big-endian by default, so the icon index fills the first four
            // bytes, most significant first.
            ByteBuffer buffer = ByteBuffer.wrap(iconPacket);
            buffer.clear();
            buffer.putInt(notification.iconIndexID);
            buffer.put(iconBytes);
            int minus;
            int length;
            int val = 0;
            for (int i = 0; i < packets.length; i++) {
                // totalSize is lowered by 17 after each chunk, so it holds the bytes still to send
                // and the last chunk takes only the remainder.
                length = totalSize <= maxPacketLength ? totalSize : maxPacketLength;

                stream = new ByteArrayOutputStream();

                stream.write(32);
                stream.write((byte) (length + 3));
                // Chunk numbers count upward here, while buildBodyPackets counts down to 0.
                stream.write((byte) i);
                stream.write(Arrays.copyOfRange(iconPacket, val, val + length));
                packets[i] = stream.toByteArray();

                stream.flush();
                stream.close();
                val = val + length;
                minus = totalSize - maxPacketLength;
                totalSize = minus;
            }
            return packets;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] buildPairingPacket() {
        // Fixed packet: type 33, total length 3, value 2.
        byte[] buffer = new byte[3];
        try {
            buffer[0] = (byte) 33;
            buffer[1] = 3;
            buffer[2] = 2;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Builds a packet carrying the one-byte icon resource number.
     */
    public static byte[] buildIconResPacket(NabuNotification notification) {
        // Layout: type 1, length 4, a 0 byte, then the icon resource number. The third byte is the
        // only header difference from buildIconIndexPacket, which puts 1 there.
        byte[] buffer = new byte[4];
        try {
            buffer[0] = (byte) 1;
            buffer[1] = 4;
            buffer[2] = 0;
            buffer[3] = notification.iconResID;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Builds a packet carrying the notification's icon index.
     */
    public static byte[] buildIconIndexPacket(NabuNotification notification) {
        // Seven bytes: 1, 7, 1, then the icon index as a 4-byte big-endian int, which fills the
        // buffer exactly.
        byte[] buffer = new byte[7];
        try {
            ByteBuffer buf = ByteBuffer.wrap(buffer);

            buf.put((byte) 1);
            buf.put((byte) 7);
            buf.put((byte) 1);
            buf.putInt(notification.iconIndexID);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    public static byte[] buildTitlePacket(NabuNotification notification) {
        // The 20-byte packet is filled with spaces (0x20) first, so bytes the title does not use
        // stay spaces. Example: "Hi" gives 2, 4, 'H', 'i' and then 16 spaces. The 18-byte cut
        // counts bytes, not characters.
        byte[] pkg = new byte[20];
        try {
            Arrays.fill(pkg, (byte) 0x20);
            byte[] valueBytes = notification.text1.getBytes("UTF-8");
            int titleLength = 18;
            if (valueBytes.length < 18) {
                titleLength = valueBytes.length;
            }
            ByteBuffer buffer = ByteBuffer.wrap(pkg);
            buffer.clear();
            buffer.put((byte) 2);
            buffer.put((byte) (titleLength + 2));
            buffer.put(Arrays.copyOfRange(valueBytes, 0, titleLength));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return pkg;
    }

    /**
     * The body is encoded as UTF-8 and cut to 160 bytes, then split into chunks of up to 17 bytes.
     * Each chunk gets header 3, the chunk length plus 3, and a number that counts down so the last
     * chunk is 0. Example: 40 bytes give 3 packets numbered 2, 1, 0 that carry 17, 17 and 6 bytes.
     * The full 160 bytes give 10 packets, the last one carrying 7. An empty body gives an empty
     * array.
     */
    public static byte[][] buildBodyPackets(NabuNotification notification) {
        try {

            byte[] bodyBytes = notification.text2.getBytes("UTF-8");
            int bodyLength = bodyBytes.length;
            if (bodyLength > 160) {
                bodyBytes = Arrays.copyOfRange(bodyBytes, 0, 160);
                bodyLength = bodyBytes.length;
            }

            int totalPacketsNeeded = (int) Math.ceil((bodyLength * 1.0d) / (17 * 1.0d));
            byte[][] packets = new byte[totalPacketsNeeded][17];
            ByteArrayOutputStream stream;
            // Starts at the index of the final chunk and drops by one per chunk.
            int packetCount = totalPacketsNeeded - 1;
            int totalBodyBytes = bodyLength;
            int val = 0;
            int j;
            for (int i = 0; i < packets.length; i++) {
                int length = totalBodyBytes >= 17 ? 17 : totalBodyBytes;
                stream = new ByteArrayOutputStream();

                stream.write(3);
                stream.write((byte) (length + 3));
                stream.write((byte) (packetCount));
                packetCount--;
                stream.write(Arrays.copyOfRange(bodyBytes, val, val + length));
                packets[i] = stream.toByteArray();

                stream.flush();
                stream.close();
                val = val + length;
                // Remaining byte count. It goes negative after the last chunk, which is harmless
                // because the loop ends there.
                j = totalBodyBytes - 17;
                totalBodyBytes = j;
            }
            return packets;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies up to 18 UTF-8 bytes of the value into a zero-filled 18-byte array, then frames it as
     * type 1, length 20 in a 20-byte packet. Shorter names are therefore padded with zeros, where
     * titles are padded with spaces.
     */
    public static byte[] buildNamePacket(String value) {
        byte[] name = new byte[18];
        try {
            byte[] bytes = value.getBytes("UTF-8");
            int size = 18;
            if (bytes.length < 18) {
                size = bytes.length;
            }
            // get copies `size` bytes from the start of the encoded name into name.
            ByteBuffer wrap = ByteBuffer.wrap(bytes);
            wrap.get(name, 0, size);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ByteBuffer pkg = ByteBuffer.wrap(new byte[20]);

        pkg.put((byte) 1);
        pkg.put((byte) 20);
        pkg.put(name);

        return pkg.array();
    }

    /**
     * Layout: 0xAA, 20, the output of Xxtea.decrypt on the given uuid under the key derived from
     * the stored UUID preference, then two verify bytes from the same key. The packet fills
     * exactly when that output is 16 bytes. A longer output overflows the buffer, and like any
     * other exception in the block it makes the method return null.
     */
    public static byte[] buildEncryptedUuidPacket(Context context, byte[] uuid) {
        byte[] buffer = null;
        try {
            buffer = new byte[20];
            ByteBuffer buf = ByteBuffer.wrap(buffer);

            String currentUuid = NabuPrefs.getString2(context, "UUID");
            Logger2.logError(NabuUtility.concat(new Object[]{" current uuid = ", currentUuid}));
            BandDataParser parser = BandDataParser.getInstance();
            byte[] key = parser.deriveKey(currentUuid);

            buf.put((byte) 0xAA);
            buf.put((byte) 20);
            byte[] encryptedUUID = Xxtea.decrypt(key, uuid);
            Logger2.logLongError(NabuUtility.concat(new Object[]{encryptedUUID.length, " bytes encrypted uuid"}),
                    new String(NabuUtility.bytesToHexUpper(encryptedUUID)));
            buf.put(encryptedUUID);
            // computeVerifyCode reads the first 16 key bytes and returns null when that fails; put
            // then throws on the null, which also ends in a null packet.
            buf.put(VerifyCodeGenerator.computeVerifyCode(key));
            buffer = buf.array();
        } catch (Exception e) {
            e.printStackTrace();
            buffer = null;
        }
        return buffer;
    }

    /**
     * The 11 bytes are: 19, 11, 0 at night or 1 otherwise, then for the matching LED type a mode
     * byte (0 when off, else 1, 2 or 3 for call, alarm or notification). Three copies of the light
     * level follow, then three flags that are 1 when the level is nonzero, and last a brightness
     * byte mapping 1→2, 2→1, 3→0. Example: call LED on, light 5, brightness 1, daytime gives
     * 19,11,1,1,5,5,5,1,1,1,2. An unmatched type or a brightness outside 1–3 leaves the remaining
     * bytes zero.
     */
    public static byte[] buildLedSettingsPacket(BandSettings settings, BandSettingsFactory.SettingType type,
                                                boolean isNightTime, boolean isLEDOn) {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[11]);
        buffer.put((byte) 19);
        buffer.put((byte) 0xb); //11 bytes total

        buffer.put(isNightTime ? (byte) 0x0 : (byte) 0x1);
        if (type == BandSettingsFactory.SettingType.IncomingCall_LED) {
            byte icl;
            if (!isLEDOn) {
                icl = 0;
            } else {
                icl = 1;
            }

            buffer.put(icl);
            // The cast keeps only the low 8 bits of the light level.
            buffer.put((byte) settings.IncomingCallLight);
            buffer.put((byte) settings.IncomingCallLight);
            buffer.put((byte) settings.IncomingCallLight);

            if (settings.IncomingCallLight == 0) {
                buffer.put((byte) 0x0);
                buffer.put((byte) 0x0);
                buffer.put((byte) 0x0);
            } else {
                buffer.put((byte) 0x1);
                buffer.put((byte) 0x1);
                buffer.put((byte) 0x1);
            }
        }
        if (type == BandSettingsFactory.SettingType.Alarm_LED) {
            byte al;
            if (!isLEDOn) {
                al = 0;
            } else {
                al = 2;
            }

            buffer.put(al);
            buffer.put((byte) settings.AlarmLight);
            buffer.put((byte) settings.AlarmLight);
            buffer.put((byte) settings.AlarmLight);

            if (settings.AlarmLight == 0) {
                buffer.put((byte) 0x0);
                buffer.put((byte) 0x0);
                buffer.put((byte) 0x0);
            } else {
                buffer.put((byte) 0x1);
                buffer.put((byte) 0x1);
                buffer.put((byte) 0x1);
            }
        }
        if (type == BandSettingsFactory.SettingType.Notification_LED) {
            byte nl;
            if (!isLEDOn) {
                nl = 0;
            } else {
                nl = 3;
            }

            buffer.put(nl);
            buffer.put((byte) settings.NotificationLight);
            buffer.put((byte) settings.NotificationLight);
            buffer.put((byte) settings.NotificationLight);

            if (settings.NotificationLight == 0) {
                buffer.put((byte) 0x0);
                buffer.put((byte) 0x0);
                buffer.put((byte) 0x0);
            } else {
                buffer.put((byte) 0x1);
                buffer.put((byte) 0x1);
                buffer.put((byte) 0x1);
            }
        }
        switch (settings.Brightness) {
            case 1:
                buffer.put((byte) 0x2);
                break;
            case 2:
                buffer.put((byte) 0x1);
                break;
            case 3:
                buffer.put((byte) 0x0);
                break;
        }
        return buffer.array();
    }

    /**
     * Tests bit number `bit`, where 0 is the least significant; for example isBitSet(0x05, 2) is
     * true and isBitSet(0x05, 1) is false.
     */
    static boolean isBitSet(byte b, int bit) {
        return (b & (1 << bit)) != 0;
    }
}
