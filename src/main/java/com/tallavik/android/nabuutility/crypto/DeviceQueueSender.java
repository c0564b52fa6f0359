/*
 * Turns band requests into queued work for BLEEventBusService. Each helper asks the QueueGenerator
 * singleton for a DeviceQueueItem built for one address and starts the service with it under
 * EXTRA_DEVICE_QUEUE_ITEM; the service, not this class, runs the queue. The class keeps no state,
 * so its static and instance methods can be mixed. Each call is independent and simply starts the
 * service once more.
 */
package com.tallavik.android.nabuutility.crypto;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tallavik.android.ble.model.DeviceQueueItem;
import com.tallavik.android.ble.queue.generator.QueueGenerator;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.NabuGoal;
import com.tallavik.android.nabuutility.models.NabuNotification;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;

import java.io.Serializable;
import java.util.List;

/**
 * Hands band work to BLEEventBusService: each call builds its queue with QueueGenerator and starts
 * the service with it.
 */
public final class DeviceQueueSender {

    /**
     * Created on first use by getInstance. It holds no fields, so the instance methods differ from
     * the static ones only in how they are called.
     */
    private static DeviceQueueSender instance;

    private DeviceQueueSender() {
    }

    public static synchronized DeviceQueueSender getInstance() {
        if (instance == null) {
            instance = new DeviceQueueSender();
        }
        return instance;
    }

    /**
     * Starts BLEEventBusService with one extra: a DeviceQueueItem under "EXTRA_DEVICE_QUEUE_ITEM",
     * or a flag under "EXTAR_DEVICE_LIST" for the band list broadcast.
     */
    public static void startBleEventService(Context context, String key, Serializable value) {
        // serviceIntent names the class as a string, so the intent targets BLEEventBusService in
        // this app's package without a compile-time reference.
        Intent intent = NabuUtility.serviceIntent(context, "BLEEventBusService");
        // Callers pass a DeviceQueueItem here as the Serializable value, so that type must stay
        // Serializable for these calls to compile.
        intent.putExtra(key, value);
        context.startService(intent);
    }

    /**
     * send and sendQueue do the same thing and let the caller choose the key, unlike the helpers
     * below, which always use EXTRA_DEVICE_QUEUE_ITEM.
     */
    public void send(Context context, String key, DeviceQueueItem item) {
        startBleEventService(context, key, item);
    }

    public static void sendQueue(Context context, String key, DeviceQueueItem item) {
        startBleEventService(context, key, item);
    }

    /**
     * The connect request goes out after the delay, on the main thread.
     */
    public void pairDeviceDelayed(final Context context, final String address, long delay) {
        // The delay is in milliseconds, as postDelayed takes it. The pairing queue is built only
        // when the runnable runs, not at call time, and the runnable holds on to the context until
        // then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startBleEventService(context, "EXTRA_DEVICE_QUEUE_ITEM",
                        QueueGenerator.getInstance().getDeviceQueueForPairing(context, address));
            }
        }, delay);
    }

    /**
     * Each write helper builds the queue for one address from the given settings; which fields go
     * out is decided by QueueGenerator.
     */
    public static void writeAllSettings(Context context, String address, BandSettings settings) {
        startBleEventService(context, "EXTRA_DEVICE_QUEUE_ITEM",
                QueueGenerator.getInstance().getDeviceQueueForWriteAllSettings(context, address, settings));
    }

    public void writeBasicSettings(Context context, String address, BandSettings settings) {
        startBleEventService(context, "EXTRA_DEVICE_QUEUE_ITEM",
                QueueGenerator.getInstance().getDeviceQueueForWriteBasicSetting(context, address, settings));
    }

    public void writeLanguage(Context context, String address, BandSettings settings) {
        startBleEventService(context, "EXTRA_DEVICE_QUEUE_ITEM",
                QueueGenerator.getInstance().getDeviceQueueForWriteLanguage(context, address, settings));
    }

    /**
     * settingType and isSet go to the generator unchanged; this method does not inspect them.
     */
    public void writeLedSetting(Context context, String address, BandSettings settings,
                                BandSettingsFactory.SettingType settingType, boolean isSet) {
        startBleEventService(context, "EXTRA_DEVICE_QUEUE_ITEM",
                QueueGenerator.getInstance().getDeviceQueueForWriteLEDSetting(context, address, settings, settingType, isSet));
    }

    /**
     * Asks the band for the fitness record of the given time (seconds).
     */
    public static void readFitnessData(Context context, long time, String address) {
        startBleEventService(context, "EXTRA_DEVICE_QUEUE_ITEM",
                QueueGenerator.getInstance().getDeviceQueueForReadFitnessData(context, time, address));
    }

    public void sendMessageToDevices(Context context, List<Device> devices, NabuNotification notification) {
        // One start intent per device, each with its own queue built from the same notification.
        // An empty list sends nothing.
        for (Device device : devices) {
            startBleEventService(context, "EXTRA_DEVICE_QUEUE_ITEM",
                    QueueGenerator.getInstance().getDeviceQueueForSendingMessage(context, device.mAddress, notification));
        }
    }

    /**
     * Sends a goal to one band; posted once per paired band.
     */
    public static final class GoalSender implements Runnable {
        /**
         * The fields are final and set once, so a posted GoalSender sends to the device and goal
         * references it was built with.
         */
        final DeviceQueueSender sender;
        final Context context;
        final NabuGoal goal;
        final Device device;

        public GoalSender(DeviceQueueSender sender, Context context, NabuGoal goal, Device device) {
            this.sender = sender;
            this.context = context;
            this.goal = goal;
            this.device = device;
        }

        @Override
        public void run() {
            // The queue is built when run executes, so the goal's contents are read as they stand
            // then. The sender field only qualifies a static call.
            sender.startBleEventService(context, "EXTRA_DEVICE_QUEUE_ITEM",
                    QueueGenerator.getInstance().getDeviceQueueForNabuGoal(context, goal, device.mAddress));
        }
    }
}
