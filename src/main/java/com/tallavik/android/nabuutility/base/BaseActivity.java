/*
 * Base class for activities that talk to a band over BLE: it is subscribed to the shared BLE event
 * bus only while the activity is in the foreground, and it turns UI requests into device operation
 * queues. Most methods build a queue with QueueGenerator for a MAC address and hand it to
 * DeviceQueueSender, which starts the BLE event service with it under the
 * "EXTRA_DEVICE_QUEUE_ITEM" extra. Others delegate to DeviceQueueSender's own writers. Settings
 * come either from the caller or from the settings NabuUtility has stored for a device id.
 */
package com.tallavik.android.nabuutility.base;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.tallavik.android.ble.BleEventBus;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.ble.queue.generator.QueueGenerator;
import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory.SettingType;

public abstract class BaseActivity extends Activity {
    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Created in the constructor, so it is bound to the Looper of the thread that builds the
     * activity; the delayed post-authentication write runs on that thread.
     */
    public Handler handler;

    public BaseActivity() {
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.logLongError(TAG, "onResume");
        // Paired with the unregister in onPause, so this activity receives bus events only between
        // resume and pause, and each resume registers it once.
        BleEventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.logLongError(TAG, "onPause");
        BleEventBus.getInstance().unregister(this);
    }

    /**
     * Hands the address and delay through unchanged to the delayed pairing request.
     */
    public final void queueDelayed(String macAddress, long delay) {
        DeviceQueueSender.getInstance().pairDeviceDelayed(this, macAddress, delay);
    }

    public final void queueDelayedForDevice(Device device) {
        // Fixed delay of 500 for the device's address.
        queueDelayed(device.mAddress, 500);
    }

    public final void queueDisconnect(String deviceAddress) {
        DeviceQueueSender.getInstance();
        DeviceQueueSender.startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForDisconnect(this, deviceAddress));
    }

    /**
     * Looks up the device id from the MAC address when the event arrives. It then waits 5000 ms
     * before writing all settings. The settings themselves are loaded inside the Runnable, so any
     * settings saved during the wait are the ones written.
     */
    public final void onAuthenticationCompleted(AuthenticationCompletedEvent event) {
        final String macAddress = event.getDevice().mAddress;
        final String deviceId = AppSingleton.getInstance().getDeviceId(getApplicationContext(), macAddress);
        // Write the stored settings to the band shortly after authentication
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                DeviceQueueSender.getInstance();
                DeviceQueueSender.writeAllSettings(getApplicationContext(), macAddress, NabuUtility.loadBandSettingsForDevice(getApplicationContext(), deviceId));
            }
        }, 5000);
    }

    /**
     * Loads the stored settings by the device's own id, not by a MAC lookup, then routes them
     * through writeSettings.
     */
    public final void applySettings(Device device, SettingType setting) {
        writeSettings(device, setting, NabuUtility.loadBandSettingsForDevice(this, device.mDeviceId));
    }

    public final void writeSettings(Device device, SettingType setting, BandSettings settings) {
        // A null device or null settings makes the call do nothing. The setting must not be null,
        // since switching on a null enum throws NullPointerException.
        if (device != null && settings != null) {
            String deviceAddress = device.mAddress;
            switch (setting) {
                case ALL:
                    DeviceQueueSender.getInstance().writeAllSettings(this, deviceAddress, settings);
                    return;
                case BASIC:
                    DeviceQueueSender.getInstance().writeBasicSettings(this, deviceAddress, settings);
                    return;
                case CUSTOMIZED_SCREEN:
                    // Most cases follow the same pattern: generate the queue for this one setting
                    // type and start the BLE event service with it.
                    DeviceQueueSender.getInstance().startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForWriteCustomUISetting(this, deviceAddress, settings));
                    return;
                case LANGUAGE:
                    DeviceQueueSender.getInstance().writeLanguage(this, deviceAddress, settings);
                    return;
                case SLEEP:
                    DeviceQueueSender.getInstance().startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForWriteSleepTime(this, deviceAddress, settings));
                    return;
                case RESET_FITNESS:
                    DeviceQueueSender.getInstance().startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForWriteResetFitnessCounter(this, deviceAddress, settings));
                    return;
                // This is the only case whose failure is caught: any exception while building or
                // starting the screen time-out queue is printed, and nothing is written.
                case SCREEN_TIME_OUT:
                    try {
                        DeviceQueueSender.getInstance().startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForWriteScreenTimeOut(this, deviceAddress, settings));
                        return;
                    } catch (Exception localException) {
                        localException.printStackTrace();
                        return;
                    }
                case GESTURE:
                    DeviceQueueSender.getInstance().startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForWriteGestureONOFF(this, deviceAddress, settings));
                    return;

                // The three TEST_ cases send the matching LED type with the last flag false, while
                // the LED cases below pass true. The flag is the only difference between each
                // pair.
                case TEST_IncomingCall_LED:
                    DeviceQueueSender.getInstance().writeLedSetting(this, deviceAddress, settings, SettingType.IncomingCall_LED, false);
                    return;
                case TEST_Notification_LED:
                    DeviceQueueSender.getInstance().writeLedSetting(this, deviceAddress, settings, SettingType.Notification_LED, false);
                    return;

                case TEST_Alarm_LED:
                    DeviceQueueSender.getInstance().writeLedSetting(this, deviceAddress, settings, SettingType.Alarm_LED, false);
                    return;

                case LED:
                    DeviceQueueSender.getInstance().writeLedSetting(this, deviceAddress, settings, SettingType.LED, true);
                    return;

                case IncomingCall_LED:
                    DeviceQueueSender.getInstance().writeLedSetting(this, deviceAddress, settings, SettingType.IncomingCall_LED, true);
                    return;
                case Notification_LED:
                    DeviceQueueSender.getInstance().writeLedSetting(this, deviceAddress, settings, SettingType.Notification_LED, true);
                    return;

                case Alarm_LED:
                    DeviceQueueSender.getInstance().writeLedSetting(this, deviceAddress, settings, SettingType.Alarm_LED, true);
                    return;

                // ALARM, DOUBLE_TAP and BLOCK_NOTIFICATION pass settings before the address, the
                // reverse of the other generator calls.
                case ALARM:
                    DeviceQueueSender.getInstance().startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForAlarmSettings(this, settings, deviceAddress));
                    return;

                case DOUBLE_TAP:
                    DeviceQueueSender.getInstance().startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForDoubleTapOption(this, settings, deviceAddress));
                    return;

                case BLOCK_NOTIFICATION:
                    DeviceQueueSender.getInstance().startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForBlockNotification(this, settings, deviceAddress));
                    return;

                // Uses only the address, yet still needs non-null settings to get past the guard
                // above.
                case USB_POWER_STATUS:
                    DeviceQueueSender.getInstance().startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForUSBPowerStatus(this, deviceAddress));
                    return;

                // Any setting type not listed falls back to writing the full settings set.
                default:
                    DeviceQueueSender.getInstance().writeAllSettings(this, deviceAddress, settings);
                    return;
            }
        }
    }

    public final void queueReadBatteryLevel(String deviceAddress) {
        // A null or empty address queues nothing, which TextUtils.isEmpty checks in one call.
        // queueDisconnect, by contrast, builds its queue for any address.
        if (!TextUtils.isEmpty(deviceAddress)) {
            DeviceQueueSender.getInstance();
            DeviceQueueSender.startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForReadBatteryLevel(this, deviceAddress));
        }
    }

    public final void queueReadDndAndSleep(String deviceAddress) {
        if (!TextUtils.isEmpty(deviceAddress)) {
            DeviceQueueSender.getInstance();
            // Queues a read of the do-not-disturb and sleep settings for this address.
            DeviceQueueSender.startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForReadDNDAndSleepSettings(this, deviceAddress));
        }
    }

    public final void queueReadFirmwareVersion(String deviceAddress) {
        if (!TextUtils.isEmpty(deviceAddress)) {
            DeviceQueueSender.getInstance();
            // Queues a firmware version read; same empty-address rule as the other reads.
            DeviceQueueSender.startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForReadFirmwareVersion(this, deviceAddress));
        }
    }

    public final void queueResetDevice(String deviceAddress) {
        if (!TextUtils.isEmpty(deviceAddress)) {
            DeviceQueueSender.getInstance();
            // Queues a device reset. Like the reads, it is skipped when the address is empty.
            DeviceQueueSender.startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM", QueueGenerator.getInstance().getDeviceQueueForResetDevice(this, deviceAddress));
        }
    }
}
