/*
 * Stand-in for the band while it is in DFU mode (after the app writes [55 03 01] to its manufacturer
 * data), for tests under Robolectric. It is not part of the app. The band then shows up at the
 * next-lower address (last octet minus one), advertises only the DFU service, and takes a firmware
 * image over the DFU control point and packet characteristics of the DFU library stand-in: start
 * with the image size, the packets, validate with the image's CRC32, activate. On activation it
 * drops the link and boots the new image: the band's firmware version becomes the one the image
 * names at its end ("... 1.0.0", as the stand-in server's images do).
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

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuTarget {
    final BandStandIn band;
    final String address;
    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    BluetoothDevice device;
    BluetoothGatt gatt;
    BluetoothGattCallback appCallback;
    BluetoothGattCharacteristic controlPoint;
    int expectedSize = -1;
    boolean notifying;
    boolean active = true;

    DfuTarget(BandStandIn band) {
        this.band = band;
        String[] octets = band.address.split(":");
        int last = (Integer.parseInt(octets[octets.length - 1], 16) + 255) % 256;
        octets[octets.length - 1] = String.format(Locale.ENGLISH, "%02X", last);
        this.address = String.join(":", octets);
    }

    DfuTarget install() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("DfuTarg");
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        return this;
    }

    public String getAddress() {
        return address;
    }

    /** Flags and the DFU service's 16-bit UUID, as the DFU boot loader advertises. */
    byte[] scanRecord() {
        int uuid16 = (int) ((DfuBaseService.DFU_SERVICE_UUID.getMostSignificantBits() >>> 32) & 0xFFFF);
        ByteBuffer buf = ByteBuffer.allocate(62);
        buf.put(new byte[]{2, 0x01, 0x06});
        buf.put(new byte[]{3, 0x03, (byte) uuid16, (byte) (uuid16 >> 8)});
        return buf.array();
    }

    void advertise(int rssi) {
        byte[] record = scanRecord();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, rssi, record);
        }
    }

    void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new DfuSide());
        BluetoothGattService service = new BluetoothGattService(DfuBaseService.DFU_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        controlPoint = characteristic(DfuBaseService.DFU_CONTROL_POINT_UUID);
        service.addCharacteristic(controlPoint);
        service.addCharacteristic(characteristic(DfuBaseService.DFU_PACKET_UUID));
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(controlPoint);
        band.handler.postDelayed(() -> appCallback.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED), BandStandIn.PROCESSING_MS);
    }

    static BluetoothGattCharacteristic characteristic(java.util.UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(DfuBaseService.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        c.setValue(new byte[0]);
        return c;
    }

    class DfuSide extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            notifying = true;
            appCallback.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] data = c.getValue() == null ? new byte[0] : c.getValue().clone();
            band.writes.add(new BandStandIn.Write(c.getUuid(), data));
            appCallback.onCharacteristicWrite(g, c, status);
            if (c.getUuid().equals(DfuBaseService.DFU_PACKET_UUID)) {
                received.write(data, 0, data.length);
            } else if (data.length > 0) {
                command(data);
            }
        }
    }

    void command(byte[] data) {
        ByteBuffer args = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        switch (data[0]) {
            case 1: // start: the image size follows
                expectedSize = data.length >= 5 ? args.getInt(1) : -1;
                received.reset();
                answer(1, expectedSize > 0);
                break;
            case 4: // validate: the image's CRC32 follows
                byte[] image = received.toByteArray();
                CRC32 crc = new CRC32();
                crc.update(image);
                answer(4, data.length >= 5 && image.length == expectedSize && (int) crc.getValue() == args.getInt(1));
                break;
            case 5: // activate and reset: the band boots the image at its own address again
                active = false;
                band.bootImage(received.toByteArray());
                band.handler.postDelayed(() -> appCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED), BandStandIn.PROCESSING_MS);
                break;
            default:
                answer(data[0], false);
                break;
        }
    }

    void answer(int command, boolean ok) {
        // Every failure is answered with status 2 in this stub, unlike a Nordic legacy DFU boot
        // loader, which reports distinct statuses such as 3 for an unsupported command or 5 for a
        // CRC error.
        final byte[] value = {0x10, (byte) command, (byte) (ok ? 1 : 2)};
        band.handler.postDelayed(() -> {
            if (notifying) {
                controlPoint.setValue(value);
                appCallback.onCharacteristicChanged(gatt, controlPoint);
            }
        }, BandStandIn.PROCESSING_MS);
    }

    /** The version an image names at its end, e.g. "band firmware 1.0.0" gives {1, 0, 0}. */
    static byte[] versionOf(byte[] image) {
        Matcher m = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\s*$").matcher(new String(image, StandardCharsets.US_ASCII));
        if (!m.find()) {
            return null;
        }
        return new byte[]{(byte) Integer.parseInt(m.group(1)), (byte) Integer.parseInt(m.group(2)), (byte) Integer.parseInt(m.group(3))};
    }
}
