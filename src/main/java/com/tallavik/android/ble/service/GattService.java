/*
 * onStartCommand runs on the main thread and handles one intent at a time. The address extra picks
 * the device object that the NabuBLEFactory singleton keeps, and the action picks the call made on
 * it. Connect goes through addDevice and close through removeDevice; read, write and notification
 * need a device that is already in the factory. Nothing is returned to the sender, because
 * outcomes arrive on the bus. The factory keeps devices between intents, so they live until the
 * service is destroyed.
 */
package com.tallavik.android.ble.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.tallavik.android.ble.model.IBLEDevice;
import com.tallavik.android.ble.model.NabuBLEFactory;
import com.tallavik.android.ble.utility.Logger;

import java.util.UUID;

/**
 * Started service that owns the device object of each address (through the device factory) and runs
 * the GATT request each start intent names: connect, close, read, write or notification switch.
 * Results come back as events on the bus, posted by the device objects.
 */
public class GattService extends Service {
    private static final String TAG = GattService.class.getSimpleName();

    public static final String ACTION_CONNECT = "com.tallavik.android.ble.service.ACTION_CONNECT";
    public static final String ACTION_CLOSE = "com.tallavik.android.ble.service.ACTION_CLOSE";
    public static final String ACTION_READ_CHARACTERISTIC = "com.tallavik.android.ble.service.ACTION_READ_CHARACTERISTIC";
    public static final String ACTION_WRITE_CHARACTERISTIC = "com.tallavik.android.ble.service.ACTION_WRITE_CHARACTERISTIC";
    public static final String ACTION_ENABLE_NOTIFICATION = "com.tallavik.android.ble.service.ACTION_ENABLE_NOTIFICATION";

    public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
    public static final String EXTRA_UUID = "EXTRA_UUID";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String EXTRA_ENABLE = "EXTRA_ENABLE";

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means the service can only be started with intents; it can never be bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without an action, falls through to START_NOT_STICKY and nothing
        // is done.
        if (intent != null && intent.getAction() != null) {
            String address = intent.getStringExtra(EXTRA_ADDRESS);
            // Every action needs an address, because the factory keys its devices by it. A null or
            // empty address is logged and the intent is dropped.
            if (TextUtils.isEmpty(address)) {
                Logger.e(TAG, "no address for " + intent.getAction());
                return START_NOT_STICKY;
            }
            NabuBLEFactory factory = NabuBLEFactory.getInstance();
            String action = intent.getAction();
            if (ACTION_CONNECT.equals(action)) {
                // connect is called on whatever addDevice returns for the address.
                factory.addDevice(getApplicationContext(), address).connect();
            } else if (ACTION_CLOSE.equals(action)) {
                // Close acts only on the factory, by removing the address's device; no method of
                // the device is called here.
                factory.removeDevice(address);
            } else {
                // Read, write and notification need a device that an earlier connect added.
                // Without one, the request is logged and dropped.
                IBLEDevice device = factory.getDevice(address);
                if (device == null) {
                    Logger.e(TAG, "no device for " + address);
                    return START_NOT_STICKY;
                }
                // The UUID is read once for all three remaining actions; when the extra is missing
                // it is null and is passed on as null.
                UUID uuid = (UUID) intent.getSerializableExtra(EXTRA_UUID);
                if (ACTION_READ_CHARACTERISTIC.equals(action)) {
                    device.readCharacteristic(uuid);
                } else if (ACTION_WRITE_CHARACTERISTIC.equals(action)) {
                    device.writeCharacteristic(uuid, intent.getByteArrayExtra(EXTRA_DATA));
                } else if (ACTION_ENABLE_NOTIFICATION.equals(action)) {
                    // EXTRA_DATA carries the descriptor value and EXTRA_ENABLE the switch. A
                    // missing EXTRA_ENABLE defaults to false, so false is passed on.
                    device.setCharacteristicNotification(uuid, intent.getByteArrayExtra(EXTRA_DATA),
                            intent.getBooleanExtra(EXTRA_ENABLE, false));
                }
            }
        }
        // An unknown action also ends here without any work. START_NOT_STICKY means that if the
        // process is killed, the system neither recreates the service nor redelivers these
        // intents.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The factory is a singleton that outlives this service, so all its devices are cleared
        // here. After that, read, write and notification requests are dropped until another
        // connect adds the device again.
        NabuBLEFactory.getInstance().clearAllDevices();
        super.onDestroy();
    }
}
