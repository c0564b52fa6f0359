/*
 * Turns GATT requests into start intents. Each method builds an intent for NabuGattService with
 * one of GattService's actions and the address under EXTRA_ADDRESS, adds that action's extras, and
 * starts the service. No result is returned, so outcomes have to be observed on the bus.
 */
package com.tallavik.android.nabuutility.crypto;

import android.content.Context;
import android.content.Intent;

import com.tallavik.android.ble.service.GattService;
import com.tallavik.android.nabuutility.services.NabuGattService;

import java.util.UUID;

/**
 * Hands each GATT request for a band address to the app's GATT service as a start intent.
 */
public final class GattServiceLauncher {
    /**
     * Created lazily; every request method is static, so no instance is needed to send requests.
     */
    private static GattServiceLauncher instance;

    private GattServiceLauncher() {
    }

    public static GattServiceLauncher getInstance() {
        if (instance == null) {
            instance = new GattServiceLauncher();
        }
        return instance;
    }

    public static void connect(Context context, String address) {
        // Connect and close carry only the action and the address, which is all GattService reads
        // for them.
        context.startService(buildIntent(context, GattService.ACTION_CONNECT, address));
    }

    public static void close(Context context, String address) {
        context.startService(buildIntent(context, GattService.ACTION_CLOSE, address));
    }

    public static void readCharacteristic(Context context, String address, UUID uuid) {
        Intent intent = buildIntent(context, GattService.ACTION_READ_CHARACTERISTIC, address);
        // UUID is Serializable, so it goes in as a Serializable extra, matching GattService's
        // getSerializableExtra.
        intent.putExtra(GattService.EXTRA_UUID, uuid);
        context.startService(intent);
    }

    public static void writeCharacteristic(Context context, String address, UUID uuid, byte[] data) {
        Intent intent = buildIntent(context, GattService.ACTION_WRITE_CHARACTERISTIC, address);
        intent.putExtra(GattService.EXTRA_UUID, uuid);
        intent.putExtra(GattService.EXTRA_DATA, data);
        context.startService(intent);
    }

    /**
     * descriptorValue goes under EXTRA_DATA and enable under EXTRA_ENABLE, the keys GattService
     * reads for this action.
     */
    public static void enableNotification(Context context, String address, UUID uuid, byte[] descriptorValue, boolean enable) {
        Intent intent = buildIntent(context, GattService.ACTION_ENABLE_NOTIFICATION, address);
        intent.putExtra(GattService.EXTRA_UUID, uuid);
        intent.putExtra(GattService.EXTRA_DATA, descriptorValue);
        intent.putExtra(GattService.EXTRA_ENABLE, enable);
        context.startService(intent);
    }

    private static Intent buildIntent(Context context, String action, String address) {
        // The target class is NabuGattService, while the action and extra keys are GattService's
        // constants.
        Intent intent = new Intent(context, NabuGattService.class);
        intent.setAction(action);
        intent.putExtra(GattService.EXTRA_ADDRESS, address);
        return intent;
    }
}
