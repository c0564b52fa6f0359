// Stand-in for the Nordic DFU library's base service (not served), written from the app's calls:
// a started service that takes the band's DFU-mode address and a firmware file
// (no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS / EXTRA_FILE_PATH), connects to it over
// GATT, sends the file in 20-byte packets to the DFU service and reports on local broadcasts:
// BROADCAST_PROGRESS with EXTRA_DATA = -1 connecting, -2 starting, 0..100 percent sent,
// -4 validating, -5 disconnecting, -6 completed; BROADCAST_ERROR with EXTRA_DATA = 256 link lost,
// 257 file not found, 260 read error, 262 no DFU service, 512 | status when the band refuses a
// step. Control point commands (first byte): 1 start + image size (4 bytes, little endian),
// 4 validate + CRC32 of the image (4 bytes, little endian), 5 activate and reset; the band answers
// each on the control point with [0x10, command, status], status 1 = success.
package no.nordicsemi.android.dfu;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * The library's service is an IntentService that works on its own thread, shows a progress
 * notification and needs getNotificationTarget from subclasses. This one runs on GATT callbacks
 * and posts no notification.
 */
public abstract class DfuBaseService extends Service {
    public static final UUID DFU_SERVICE_UUID = UUID.fromString("0000fe10-0000-1000-8000-00805f9b34fb");
    public static final UUID DFU_CONTROL_POINT_UUID = UUID.fromString("0000fe11-0000-1000-8000-00805f9b34fb");
    public static final UUID DFU_PACKET_UUID = UUID.fromString("0000fe12-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
    public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
    public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";

    static final int PACKET_SIZE = 20;

    final Handler handler = new Handler();
    BluetoothGatt gatt;
    BluetoothGattCharacteristic controlPoint;
    BluetoothGattCharacteristic packet;
    byte[] image;
    int sent;
    int lastPercent = -1;
    boolean finishing;
    boolean done;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This stub drops a start that arrives while an update runs, where the library's
        // IntentService would queue it.
        if (gatt != null || intent == null) {
            return START_NOT_STICKY;
        }
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            error(257);
            return START_NOT_STICKY;
        }
        // This stub sends the file byte for byte. The library also accepts Intel HEX and ZIP
        // files, turning HEX into binary.
        try (FileInputStream in = new FileInputStream(file)) {
            image = new byte[(int) file.length()];
            int read = 0;
            while (read < image.length) {
                int n = in.read(image, read, image.length - read);
                if (n < 0) {
                    throw new IOException("short read");
                }
                read += n;
            }
        } catch (IOException e) {
            error(260);
            return START_NOT_STICKY;
        }
        progress(-1);
        gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(intent.getStringExtra(EXTRA_DEVICE_ADDRESS))
                .connectGatt(this, false, callback);
        return START_NOT_STICKY;
    }

    final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close();
                if (finishing) {
                    // The band resets into the new firmware after activation.
                    progress(-6);
                    end();
                } else if (!done) {
                    error(256);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(DFU_SERVICE_UUID);
            if (service == null) {
                error(262);
                g.disconnect();
                return;
            }
            controlPoint = service.getCharacteristic(DFU_CONTROL_POINT_UUID);
            packet = service.getCharacteristic(DFU_PACKET_UUID);
            g.setCharacteristicNotification(controlPoint, true);
            BluetoothGattDescriptor config = controlPoint.getDescriptor(CLIENT_CONFIG_UUID);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            progress(-2);
            // The library's start command carries the image type, and the sizes follow on the
            // packet characteristic. Here the size rides after opcode 1 on the control point.
            write(controlPoint, command(1, image.length));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c.getUuid().equals(DFU_PACKET_UUID)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendNextPacket();
                    }
                });
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            if (!c.getUuid().equals(DFU_CONTROL_POINT_UUID) || value == null || value.length < 3 || value[0] != 0x10) {
                return;
            }
            if (value[2] != 1) {
                error(512 | (value[2] & 0xFF));
                g.disconnect();
                return;
            }
            switch (value[1]) {
                case 1:
                    // After start succeeds, the library sends opcode 3 before any packet. Here
                    // packets follow at once.
                    sendNextPacket();
                    break;
                case 4:
                    progress(-5);
                    finishing = true;
                    write(controlPoint, new byte[]{5});
                    break;
                default:
                    break;
            }
        }
    };

    void sendNextPacket() {
        if (sent >= image.length) {
            return;
        }
        int end = Math.min(sent + PACKET_SIZE, image.length);
        byte[] chunk = Arrays.copyOfRange(image, sent, end);
        sent = end;
        write(packet, chunk);
        int percent = (int) (100L * sent / image.length);
        if (percent != lastPercent) {
            lastPercent = percent;
            progress(percent);
        }
        if (sent == image.length) {
            CRC32 crc = new CRC32();
            crc.update(image);
            progress(-4);
            // The library's validate command is the opcode alone. This stub appends the CRC32.
            write(controlPoint, command(4, (int) crc.getValue()));
        }
    }

    void write(BluetoothGattCharacteristic c, byte[] value) {
        c.setValue(value);
        gatt.writeCharacteristic(c);
    }

    static byte[] command(int op, int value) {
        return ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) op).putInt(value).array();
    }

    void progress(int value) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_PROGRESS).putExtra(EXTRA_DATA, value));
    }

    void error(int code) {
        done = true;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_DATA, code));
        end();
    }

    void end() {
        done = true;
        stopSelf();
    }
}
