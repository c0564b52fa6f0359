/*
 * Runs as an unbound background service that keeps per-address device state and one shared queue
 * of GATT operations (read, write, notify, idle), issuing them strictly one at a time. Start
 * intents bring connect, disconnect, send-command and band-list requests; GATT callbacks arrive as
 * bus events, and each completion handler calls processNextQueueItem to poll and issue the next
 * operation. Connection, service-discovery and auth events move each device's state forward, with
 * auth steps pushed to the front of the queue, until the device reaches service ready with the
 * user key completed. Only then are send-command requests accepted. The "SCAN_BANNED" preference
 * is set while device work is requested and cleared when the queue drains. Incoming values are
 * routed to broadcasts, other services or further bus events.
 */
package com.tallavik.android.nabuutility.services;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.ble.BleEventBus;
import com.tallavik.android.ble.events.BLEErrorEvent;
import com.tallavik.android.ble.events.CharacteristicChangedEvent;
import com.tallavik.android.ble.events.CharacteristicReadEvent;
import com.tallavik.android.ble.events.CharacteristicWriteEvent;
import com.tallavik.android.ble.events.DescriptorWriteEvent;
import com.tallavik.android.ble.events.DeviceConnectionClosedEvent;
import com.tallavik.android.ble.events.GattConnectionStateChangedEvent;
import com.tallavik.android.ble.events.ServiceDiscoveredEvent;
import com.tallavik.android.ble.events.SetCharacteristicNotificationEvent;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.ble.events.app.AuthenticationFailedEvent;
import com.tallavik.android.ble.events.app.BatteryReadCompletedEvent;
import com.tallavik.android.ble.events.app.DataReceivedEvent;
import com.tallavik.android.ble.events.app.DefaultAuthenticationCompletedEvent;
import com.tallavik.android.ble.events.app.DeviceDisconnectEvent;
import com.tallavik.android.ble.events.app.ManufacturingDataReadCompletedEvent;
import com.tallavik.android.ble.events.app.SettingIndicationReceivedEvent;
import com.tallavik.android.ble.events.app.UsbStatusReceivedEvent;
import com.tallavik.android.ble.model.BLENotificationQueue;
import com.tallavik.android.ble.model.BLEQueueItem;
import com.tallavik.android.ble.model.BLEReadWriteQueue;
import com.tallavik.android.ble.model.DeviceQueueItem;
import com.tallavik.android.ble.model.NabuBLE;
import com.tallavik.android.ble.queue.generator.QueueGenerator;
import com.tallavik.android.ble.queue.helpers.AuthenticationQueueHelper;
import com.tallavik.android.ble.queue.helpers.NotificationQueueHelper;
import com.tallavik.android.ble.queue.helpers.SettingQueueHelper;
import com.tallavik.android.nabuutility.crypto.BandDataParser;
import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.crypto.ErrorMessages;
import com.tallavik.android.nabuutility.crypto.GattServiceLauncher;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.ServiceStarter;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.BLEDevice;
import com.tallavik.android.nabuutility.models.NabuBand;
import com.tallavik.android.nabuutility.models.SyncTimeModel;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.squareup.otto.Subscribe;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clients can reach it only through start intents and the event bus, since onBind returns null.
 */
public class BLEEventBusService extends Service {
    private static final String TAG = BLEEventBusService.class.getSimpleName();

    /**
     * Delays queue advancement after notification setup and delays the auth-completed post; it
     * uses the looper of the thread that constructs the service.
     */
    Handler handler = null;
    /**
     * May be null on hardware without Bluetooth; onStartCommand checks it before handling any
     * request.
     */
    BluetoothAdapter bluetoothAdapter;

    /**
     * Keyed by device address; an entry is added on a connected state change and removed on
     * disconnect, error, close or a disconnect request. It holds the connection and auth states
     * that isDeviceReady checks.
     */
    ConcurrentHashMap<String, BLEDevice> devices = null;

    DeviceQueueItem deviceQueueItem = null;
    /**
     * A single FIFO shared by all devices; auth and setup steps jump ahead with addFirst, commands
     * go to the back, and an address's items are purged whenever that device is dropped.
     */
    Deque<BLEQueueItem> processingQueue = null;
    /**
     * The item whose GATT operation is in flight, or null when idle; onReadCharacteristics reads
     * its tag to decide what a manufacturer-data value means.
     */
    BLEQueueItem currentQueueItem = null;

    boolean isProcessing = false;
    Handler delayHandler = new Handler();

    /**
     * Delay before the background settings push in onAuthCompleted; it grows by 10000 after each
     * push and is never reset, so the pushes wait 5000, 15000, 25000 ms and so on.
     */
    int authDelayMs = 5000;

    /**
     * Fields are set here rather than in onCreate, so the Handler binds to the constructing
     * thread's looper.
     */
    public BLEEventBusService() {
        handler = new Handler();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        devices = new ConcurrentHashMap<>();
        processingQueue = new ArrayDeque<>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here makes every @Subscribe method below live before the first
        // onStartCommand, because onCreate always runs first.
        BleEventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        // Pending operations are dropped before the companion service is stopped, and the bus
        // registration is removed so the destroyed instance gets no further events.
        processingQueue.clear();

        Intent intent = new Intent(this, NabuGattService.class);
        stopService(intent);
        BleEventBus.getInstance().unregister(this);
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no adapter or Bluetooth off, no request is handled and the service stops itself in
        // the else branch.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // A null intent carries no request, so the base result is returned without touching
            // the queue.
            if (intent == null) {
                return super.onStartCommand(intent, flags, startId);
            }
            logQueueSize();
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey("EXTRA_DEVICE_QUEUE_ITEM")) {
                        // Raised for every device queue request; only processNextQueueItem lowers
                        // it again, once the queue is empty.
                        NabuPrefs.putBoolean(this, "SCAN_BANNED", true);
                        DeviceQueueItem deviceQueueItem = (DeviceQueueItem) extras.getSerializable("EXTRA_DEVICE_QUEUE_ITEM");
                        Logger2.logInfoWithTag(TAG, "new deviceQueueItem Received");
                        Logger2.logInfoWithTag(TAG, deviceQueueItem.toString());
                        // A connect is skipped for a device that is already ready; otherwise any
                        // queued items for the address are purged first, so old commands cannot
                        // run on the new connection.
                        if (deviceQueueItem.mType == DeviceQueueItem.TYPE_CONNECT) {
                            if (!isDeviceReady(deviceQueueItem.mAddress)) {
                                removeQueueItemsByAddress(deviceQueueItem.mAddress);
                                GattServiceLauncher.getInstance();
                                GattServiceLauncher.connect(this, deviceQueueItem.mAddress);
                            }
                        } else if (deviceQueueItem.mType == DeviceQueueItem.TYPE_DISCONNECT) {
                            // Disconnect forgets the device state, drops its queued operations,
                            // closes the GATT link and cancels its notifications.
                            devices.remove(deviceQueueItem.mAddress);
                            removeQueueItemsByAddress(deviceQueueItem.mAddress);
                            GattServiceLauncher.getInstance();
                            GattServiceLauncher.close(this, deviceQueueItem.mAddress);
                            NabuUtility.cancelNotifications(this, deviceQueueItem.mAddress);
                        } else if (deviceQueueItem.mType == DeviceQueueItem.TYPE_SEND_COMMAND) {
                            // Commands are accepted only for a ready device and go to the back, so
                            // any auth or setup items already queued keep precedence.
                            if (isDeviceReady(deviceQueueItem.mAddress)) {
                                processingQueue.addAll(deviceQueueItem.mBleQueue);
                                Logger2.logLongError(TAG, "added to processing queue");
                                // Processing is started only when nothing is in flight; otherwise
                                // the running chain reaches these items as each completion
                                // callback polls the next one.
                                if (currentQueueItem == null) {
                                    processNextQueueItem();
                                    Logger2.logLongError(TAG, "started processing");
                                } else {
                                    Logger2.logLongError(TAG, "CurrentProcessingQueue is null");
                                }
                            } else {
                                // For a device that is not ready, the command is dropped together
                                // with any items still queued for that address.
                                removeQueueItemsByAddress(deviceQueueItem.mAddress);
                                Logger2.logLongError(TAG, "not authenticated. The app must authenticate first");
                            }

                        }
                    } else if (extras.containsKey("EXTAR_DEVICE_LIST")) {
                        Intent intentBand = new Intent("com.razer.android.nabuopensdk.band.list");
                        NabuBand[] nabuBands = NabuUtility.getConnectedBands(this, devices);
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                        try {
                            String bandsJson = mapper.writeValueAsString(nabuBands);
                            Logger2.logLongError("Band list", bandsJson);
                            intentBand.putExtra("ADDRESSES", bandsJson);
                            sendBroadcast(intentBand);
                        } catch (JsonProcessingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger2.logLongError(TAG, "Bluetooth is turned off...Stopping service");
            Logger2.reportToCrashlytics("Bluetooth is turned off...Stopping service");
            stopSelf();
        }
        // Returns the base-class start mode for every request.
        return super.onStartCommand(intent, flags, startId);
    }

    @Subscribe
    public void onConnectionStateChanged(GattConnectionStateChangedEvent e) {
        Logger2.logDebug(TAG, "OnConnected");
        int state = e.getNewState();
        int status = e.getStatus();
        String address = e.getGatt().getDevice().getAddress();

        Intent intent = new Intent("com.razer.android.nabuopensdk.band.status");
        intent.putExtra("ADDRESS", address);
        intent.putExtra("BAND_ID", AppSingleton.getInstance().getDeviceId(getApplicationContext(), address));
        intent.putExtra("MODEL", AppSingleton.getInstance().getModelByAddress(getApplicationContext(), address));
        intent.putExtra("NEW_STATE", state);
        sendBroadcast(intent);
        // Runs before the map is updated, so when the first device connects with nothing tracked,
        // the queue and current item are reset before the device is added.
        clearQueueIfNoDevices();
        BLEDevice device = devices.get(address);

        // A new record is stored only on the connected branch; for a disconnect it is used just
        // for logging.
        if (device == null) {
            device = new BLEDevice();
            device.mAddress = address;
            Logger2.logLongError(TAG, "Creating new BLE Device");
        }

        if (state == BluetoothProfile.STATE_CONNECTED) {
            device.mConnectionState = BLEDevice.STATE_CONNECTED;
            // Every connect resets auth, so a reconnecting device must go through the full auth
            // sequence again.
            device.mAuthState = BLEDevice.AUTH_STATE_NOT_COMPLETED;
            device.setLastUpdated();
            devices.put(address, device);
            Logger2.logLongError(TAG, "Update BLE Device to device State Map");
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            // Disconnect purges the queue for the address, forgets the device, removes it from the
            // connected set and tells subscribers through DeviceDisconnectEvent.
            removeQueueItemsByAddress(address);
            devices.remove(address);
            AppSingleton.getInstance().getConnectedDevice().remove(address);
            BleEventBus.getInstance().post(new DeviceDisconnectEvent(address));
        }
        Logger2.logInfoWithTag(TAG, "device " + device.toString());
        Logger2.logLongError(TAG, "gatt new State " + state);
        Logger2.logLongError(TAG, "connection status " + status);
    }

    /**
     * Resets the queue when no device is tracked, so leftover operations cannot be sent to a
     * device that is gone. Nulling currentQueueItem lets the next send-command restart processing.
     */
    private void clearQueueIfNoDevices() {
        if (devices.isEmpty()) {
            processingQueue.clear();
            currentQueueItem = null;
        }
    }

    @Subscribe
    public void onServiceDiscovered(ServiceDiscoveredEvent event) {
        Logger2.logDebug(TAG, "Service discovered = " + System.currentTimeMillis());
        Logger2.reportToCrashlytics("Service discovered");
        String address = event.getGatt().getDevice().getAddress();
        clearQueueIfNoDevices();
        if (devices.containsKey(event.getGatt().getDevice().getAddress())) {
            BLEDevice device = devices.get(event.getGatt().getDevice().getAddress());
            device.mAuthState = BLEDevice.AUTH_STATE_NOT_COMPLETED;
            device.mConnectionState = BLEDevice.STATE_CONNECTED_SERVICE_READY;
            device.setLastUpdated();
            Logger2.logInfoWithTag(TAG, device.toString());
            if (processingQueue == null) {
                processingQueue = new ArrayDeque<>();
            }

            // put the authentication commands ahead of everything already queued
            Deque<? extends BLEQueueItem> authQueues = AuthenticationQueueHelper.getAuth(this, address);
            // Walking backwards with addFirst keeps the helper's order: with auth items [A, B, C]
            // and queue [X], the pushes of C, B, A give [A, B, C, X].
            Iterator<? extends BLEQueueItem> iterator1 = authQueues.descendingIterator();
            while (iterator1.hasNext()) {
                processingQueue.addFirst(iterator1.next());
            }

        } else {
            Logger2.logLongError(TAG, "Device not found in device State Map");
        }

        // Called even for an unknown device, so whatever is queued still starts.
        processNextQueueItem();
    }

    @Subscribe
    public void onReadCharacteristics(CharacteristicReadEvent event) {
        Logger2.logDebug(TAG, "onReadCharacteristics");
        BluetoothGattCharacteristic characteristic = event.getCharacteristic();
        int status = event.getStatus();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger2.logDebug(TAG, "gatt characteristic\t" + characteristic.getUuid().toString());
            Logger2.logDebug(TAG, "read status" + status);
            String address = event.getGatt().getDevice().getAddress();
            byte[] data = characteristic.getValue();

            BLEDevice device = devices.get(event.getGatt().getDevice().getAddress());
            // Reads from an untracked address skip all parsing but still advance the queue.
            if (device != null) {
                if (characteristic.getUuid().equals(NabuBLE.UUID_AUTH)) {
                    byte firstByte = characteristic.getValue()[0];

                    // A 10-byte auth value whose first byte is one of the two markers makes the
                    // write-auth steps jump to the front, in order, through the same reverse
                    // addFirst walk.
                    if (characteristic.getValue().length == 10 && (firstByte == (byte) 0xAA || firstByte == (byte) 0x55)) {
                        if (processingQueue == null) {
                            processingQueue = new ArrayDeque<>();
                        }
                        try {
                            Deque<? extends BLEQueueItem> writeKey = AuthenticationQueueHelper.getWriteAuth(this, address);
                            Iterator<? extends BLEQueueItem> iterator1 = writeKey.descendingIterator();

                            while (iterator1.hasNext()) {
                                processingQueue.addFirst(iterator1.next());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // One marker resets auth to not completed; the other removes queued
                    // "TAG_UPDATE_KEY" items and marks the user key as updated.
                    if (firstByte == 0x55) {
                        device.mAuthState = BLEDevice.AUTH_STATE_NOT_COMPLETED;
                    } else if (firstByte == (byte) 0xAA) {
                        removeQueueItemsByTag("TAG_UPDATE_KEY");
                        device.mAuthState = BLEDevice.AUTH_STATE_USER_KEY_UPDATED;
                    }

                    if (characteristic != null && characteristic.getUuid().equals(NabuBLE.UUID_AUTH)) {
                        // After the push, the queue head is normally the first write-auth item. If
                        // it is a write to the auth characteristic, its payload is replaced with
                        // the decoded read value. This must happen before processNextQueueItem at
                        // the end polls and sends that item.
                        BLEQueueItem bleQueueItem = processingQueue.peek();

                        if (bleQueueItem != null) {
                            if (bleQueueItem.mType == BLEQueueItem.TYPE_WRITE && bleQueueItem.mUuid.equals(event.getCharacteristic().getUuid())) {
                                if (characteristic.getValue().length == 10 && (firstByte == 0x55 || firstByte == (byte) 0xAA)) {
                                    BLEReadWriteQueue bleReadWriteQueue = ((BLEReadWriteQueue) bleQueueItem);
                                    bleReadWriteQueue.data = BandDataParser.getInstance().decodePacket(getApplicationContext(), characteristic.getValue());
                                }
                            }
                        }
                    }

                    Logger2.logInfoWithTag("device", device.toString());
                } else if (characteristic.getUuid().equals(NabuBLE.UUID_MANUFACTURER_DATA)) {
                    // One characteristic serves several fields, so the field is chosen by the tag
                    // of the read still held in currentQueueItem.
                    if (TextUtils.equals(currentQueueItem.mTag, "TAG_DEVICE_ID")) {
                        device.mDeviceId = NabuUtility.bytesToTrimmedString(data);
                    } else if (TextUtils.equals(currentQueueItem.mTag, "TAG_DEVICE_FIRMWARE_VERSION")) {
                        device.mFirmwareVersion = NabuUtility.bytesToDottedString(data);
                        // The firmware version posts completion only for a single request; in a
                        // batch the model-number read below is the one that always posts it.
                        if (!currentQueueItem.mIsBatchRequest)
                            BleEventBus.getInstance().post(new ManufacturingDataReadCompletedEvent(device));
                    } else if (TextUtils.equals(currentQueueItem.mTag, "TAG_DEVICE_HARDWARE_VERSION")) {
                        device.mHardwareVersion = NabuUtility.bytesToDottedString(data);
                    } else if (TextUtils.equals(currentQueueItem.mTag, "TAG_DEVICE_SERIAL_NUMBER")) {
                        device.mSerialNumber = NabuUtility.bytesToStringMax15(data);
                    } else if (TextUtils.equals(currentQueueItem.mTag, "TAG_DEVICE_SKU")) {
                        device.mSKU = NabuUtility.bytesToTrimmedString(data);
                    } else if (TextUtils.equals(currentQueueItem.mTag, "TAG_DEVICE_MODEL_NUMBER")) {
                        device.mModelNumber = NabuUtility.firstTabField(data);
                        BleEventBus.getInstance().post(new ManufacturingDataReadCompletedEvent(device));
                        Logger2.logLongError(TAG, "All Manufacturer Data Posted");
                    } else if (TextUtils.equals(currentQueueItem.mTag, "TAG_SETTINGS")) {
                        String hex = NabuUtility.bytesToHex(data);
                        Logger2.logLongError(TAG, hex);
                        // Only values with this hex prefix are treated as a setting indication;
                        // they are applied locally and then posted.
                        if (hex.startsWith("1E05")) {
                            SettingIndicationReceivedEvent settingIndicationReceivedEvent = new SettingIndicationReceivedEvent(address, data);
                            NabuUtility.handleSettingIndication(this, settingIndicationReceivedEvent);
                            BleEventBus.getInstance().post(settingIndicationReceivedEvent);
                        }
                    } else if (TextUtils.equals(currentQueueItem.mTag, "TAG_USB_POWER")) {
                        String s = NabuUtility.bytesToHex(data);
                        Logger2.logLongError(TAG, s);
                        BleEventBus.getInstance().post(new UsbStatusReceivedEvent(data));
                    } else if (TextUtils.equals(currentQueueItem.mTag, "TAG_SYNC_TIME")) {
                        // The raw sync-time value goes to NotifyInvalidFitnessTimeService together
                        // with the address, UUID and device id.
                        Logger2.logInfoWithTag("LatestSyncDate", NabuUtility.bytesToHex(data));
                        Intent intent = new Intent(this, NotifyInvalidFitnessTimeService.class);
                        intent.putExtra("EXTRA_ACTION", "ACTION_NOTIFY_SERVER");
                        intent.putExtra("EXTRA_ADDRESS", event.getGatt().getDevice().getAddress());
                        intent.putExtra("EXTRA_UUID", event.getCharacteristic().getUuid());
                        intent.putExtra("EXTRA_DATA", event.getCharacteristic().getValue());
                        intent.putExtra("EXTRA_DEVICE_ID", AppSingleton.getInstance().getDeviceId(this, event.getGatt().getDevice().getAddress()));
                        startService(intent);
                    } else {
                        String hexValue = NabuUtility.bytesToHex(data);
                        Logger2.logLongError(TAG, hexValue);
                        // For any other tag, values with this prefix are handed to
                        // DataPersistanceService and the rest are only logged.
                        if (hexValue.startsWith("1C10")) {
                            Intent intent = new Intent(this, DataPersistanceService.class);
                            intent.putExtra("EXTRA_ADDRESS", event.getGatt().getDevice().getAddress());
                            intent.putExtra("EXTRA_UUID", event.getCharacteristic().getUuid());
                            intent.putExtra("EXTRA_DATA", event.getCharacteristic().getValue());
                            intent.putExtra("EXTRA_DEVICE_ID", AppSingleton.getInstance().getDeviceId(this, event.getGatt().getDevice().getAddress()));
                            startService(intent);
                        }
                    }
                } else if (characteristic.getUuid().equals(NabuBLE.UUID_BATTERY)) {
                    BatteryReadCompletedEvent batteryReadCompletedEvent = new BatteryReadCompletedEvent(address, characteristic.getValue());
                    // The percentage is cached by address before the event is posted, so
                    // subscribers can also read it from the map.
                    AppSingleton.getInstance().getBatteryMap().put(address, batteryReadCompletedEvent.getPercentage());
                    BleEventBus.getInstance().post(batteryReadCompletedEvent);
                }

                Logger2.logInfoWithTag("device", device.toString());
            }
            processNextQueueItem();
        } else {
            // A failed read is logged and the queue still advances, so one failure does not hold
            // up later items.
            Logger2.logLongError(TAG, "Error in Read " + status);
            processNextQueueItem();
        }
    }

    @Subscribe
    public void onWriteCharacteristics(CharacteristicWriteEvent event) {
        BluetoothGattCharacteristic characteristic = event.getCharacteristic();
        int status = event.getStatus();
        Logger2.logDebug(TAG, "gatt characteristic\t" + characteristic.getUuid().toString());
        Logger2.logDebug(TAG, "write status" + status);
        String address = event.getGatt().getDevice().getAddress();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (event.getCharacteristic().getUuid().equals(NabuBLE.UUID_AUTH) && devices.containsKey(address)) {
                BLEDevice device = devices.get(address);
                if (device.mAuthState == BLEDevice.AUTH_STATE_DEFAULT_COMPLETED) {
                    device.mAuthState = BLEDevice.AUTH_STATE_USER_KEY_UPDATED;
                } else if (device.mAuthState == BLEDevice.AUTH_STATE_NOT_COMPLETED) {
                    device.mAuthState = BLEDevice.AUTH_STATE_DEFAULT_COMPLETED;
                    BleEventBus.getInstance().post(new DefaultAuthenticationCompletedEvent(device.mAddress));
                }
                Logger2.logInfoWithTag("device", device.toString());
            }
            // Every write callback advances the queue, whatever its status.
            processNextQueueItem();
        } else {
            Logger2.logLongError(TAG, "Error in Write " + status);
            processNextQueueItem();
        }
    }

    @Subscribe
    public void onSetCharacteristicNotification(SetCharacteristicNotificationEvent event) {
        Logger2.logDebug(TAG, "characteristic notification enabled");
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                processNextQueueItem();
            }
        }, 250);
    }

    @Subscribe
    public void onDescriptorWrite(DescriptorWriteEvent event) {
        int status = event.getStatus();
        String address = event.getGatt().getDevice().getAddress();

        // Writing the disable value to the live-fitness characteristic broadcasts fitness.disable
        // with its current value, whatever the write status.
        if (Arrays.equals(event.getDescriptor().getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
            if (event.getDescriptor().getCharacteristic().getUuid().equals(NabuBLE.UUID_LIVE_FITNESS)) {
                Intent intent = new Intent("com.razer.android.nabuopensdk.fitness.disable");
                intent.putExtra("ADDRESS", address);
                intent.putExtra("BAND_ID", AppSingleton.getInstance().getDeviceId(getApplicationContext(), address));
                intent.putExtra("MODEL", AppSingleton.getInstance().getModelByAddress(getApplicationContext(), address));
                intent.putExtra("DATA", event.getDescriptor().getCharacteristic().getValue());
                sendBroadcast(intent);

            }
        }

        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger2.logDebug(TAG, "characteristic descriptor enabled");
            // On success the event is reposted as a notification event, whose handler advances the
            // queue; on failure only a log line is written.
            SetCharacteristicNotificationEvent notificationEvent = new SetCharacteristicNotificationEvent(event.getGatt(), event.getDescriptor().getCharacteristic());
            BleEventBus.getInstance().post(notificationEvent);
        } else {
            Logger2.logLongError(TAG, "Error in Descriptor Write " + status);
        }
    }

    @Subscribe
    public void onCharacteristicChanged(CharacteristicChangedEvent event) {
        Logger2.logDebug(TAG, "characteristic changed enabled");
        byte[] data = event.getCharacteristic().getValue();
        String address = event.getGatt().getDevice().getAddress();

        String hex = NabuUtility.bytesToHex(data);
        Logger2.logInfoWithTag(TAG, hex);

        if (event.getCharacteristic().getUuid().equals(NabuBLE.UUID_AUTH)) {
            if (devices.containsKey(address)) {
                // For auth-result packets, the third byte chooses the outcome: 0 is success, 1 and
                // 2 post AuthenticationFailedEvent with that code and its message.
                if (data != null && hex.startsWith("B003")) {
                    BLEDevice device = devices.get(address);
                    if (data[2] == 0) {
                        // On success after the user-key update, the device is completed and setup
                        // items are pushed to the front. The time item goes first, then the
                        // indication items, then the pre-KitKat auth item, giving [auth, I1..In,
                        // time, rest].
                        if (device.mAuthState == BLEDevice.AUTH_STATE_USER_KEY_UPDATED) {
                            device.mAuthState = BLEDevice.AUTH_STATE_USER_KEY_COMPLETED;
                            device.resetLastUpdated();
                            AppSingleton.getInstance().getConnectedDevice().add(device.mAddress);
                            processingQueue.addFirst(SettingQueueHelper.getTime(this, address));
                            Deque<? extends BLEQueueItem> writeIndication = NotificationQueueHelper.getSettingIndication(this, true, address);
                            Iterator<? extends BLEQueueItem> iterator1 = writeIndication.descendingIterator();
                            while (iterator1.hasNext()) {
                                processingQueue.addFirst(iterator1.next());
                            }
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                processingQueue.addFirst(AuthenticationQueueHelper.getAuthIndication(this, false, address));
                            }
                            // Completion is posted 1500 ms later, after the setup items have been
                            // queued.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    BleEventBus.getInstance().post(new AuthenticationCompletedEvent(device));
                                }
                            }, 1500);
                        } else if (device.mAuthState == BLEDevice.AUTH_STATE_NOT_COMPLETED) {
                            device.mAuthState = BLEDevice.AUTH_STATE_DEFAULT_COMPLETED;
                            device.setLastUpdated();
                            BleEventBus.getInstance().post(new DefaultAuthenticationCompletedEvent(device.mAddress));
                        }
                        Logger2.logInfoWithTag("device", device.toString());
                    } else if (data[2] == 0x01) {
                        BleEventBus.getInstance().post(new AuthenticationFailedEvent(device, 1, ErrorMessages.getInstance().getMessage(1)));
                    } else if (data[2] == 0x02) {
                        BleEventBus.getInstance().post(new AuthenticationFailedEvent(device, 2, ErrorMessages.getInstance().getMessage(2)));
                    }
                    // Runs after any auth-result packet from a tracked device, including failures.
                    processNextQueueItem();
                } else if (data != null && TextUtils.equals(hex, "B10301")) {
                    try {
                        Logger2.logLongError(TAG, "Handshake detected");
                        Logger2.reportToCrashlytics("Handshake detected");
                        Bundle args = new Bundle();
                        args.putString("BAND_MAC_ADDRESS_HANDSHAKE", address);
                        args.putString("BAND_ID_HANDSHAKE", AppSingleton.getInstance().getDeviceId(this, address));
                        args.putByte("HANDSHAKE_STATE", data[2]);
                        if (data[2] != 0x00) {
                            ServiceStarter.startServiceWithExtras(this, args, HandshakeService.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (event.getCharacteristic().getUuid().equals(NabuBLE.UUID_FITNESS) || event.getCharacteristic().getUuid().equals(NabuBLE.UUID_SLEEP)) {
            // Fitness and sleep notifications are passed raw to DataPersistanceService.
            Intent intent = new Intent(this, DataPersistanceService.class);
            intent.putExtra("EXTRA_ADDRESS", event.getGatt().getDevice().getAddress());
            intent.putExtra("EXTRA_UUID", event.getCharacteristic().getUuid());
            intent.putExtra("EXTRA_DATA", event.getCharacteristic().getValue());
            intent.putExtra("EXTRA_DEVICE_ID", AppSingleton.getInstance().getDeviceId(this, event.getGatt().getDevice().getAddress()));
            startService(intent);

        } else if (event.getCharacteristic().getUuid().equals(NabuBLE.UUID_SETTING_INDICATION)) {
            if (data != null) {
                // On the setting-indication characteristic, one prefix is applied and posted as a
                // setting indication; the other is passed to NotifyInvalidFitnessTimeService.
                if (hex.startsWith("0305")) {
                    Logger2.logInfoWithTag("SettingIndication", hex);
                    SettingIndicationReceivedEvent settingIndicationReceivedEvent =
                            new SettingIndicationReceivedEvent(address, data);
                    NabuUtility.handleSettingIndication(this, settingIndicationReceivedEvent);
                    BleEventBus.getInstance().post(settingIndicationReceivedEvent);
                } else if (!hex.startsWith("2203") && hex.startsWith("B50C")) {
                    Logger2.logInfoWithTag("LatestSyncDate", hex);
                    Intent intent = new Intent(this, NotifyInvalidFitnessTimeService.class);
                    intent.putExtra("EXTRA_ACTION", "ACTION_NOTIFY_SERVER");
                    intent.putExtra("EXTRA_ADDRESS", event.getGatt().getDevice().getAddress());
                    intent.putExtra("EXTRA_UUID", event.getCharacteristic().getUuid());
                    intent.putExtra("EXTRA_DATA", event.getCharacteristic().getValue());
                    intent.putExtra("EXTRA_DEVICE_ID", AppSingleton.getInstance().getDeviceId(this, event.getGatt().getDevice().getAddress()));
                    startService(intent);
                }
            }
        } else if (event.getCharacteristic().getUuid().equals(NabuBLE.UUID_BATTERY)) {
            // Battery notifications are handled like battery reads: cached by address, then
            // posted.
            BatteryReadCompletedEvent batteryReadCompletedEvent = new BatteryReadCompletedEvent(address, data);
            AppSingleton.getInstance().getBatteryMap().put(address, batteryReadCompletedEvent.getPercentage());
            BleEventBus.getInstance().post(batteryReadCompletedEvent);
        } else if (event.getCharacteristic().getUuid().equals(NabuBLE.UUID_LIVE_FITNESS)) {
            // Each live-fitness notification is broadcast with its raw value.
            Intent intent = new Intent("com.razer.android.nabuopensdk.fitness.enable");
            intent.putExtra("ADDRESS", address);
            intent.putExtra("BAND_ID", AppSingleton.getInstance().getDeviceId(getApplicationContext(), address));
            intent.putExtra("MODEL", AppSingleton.getInstance().getModelByAddress(getApplicationContext(), address));
            intent.putExtra("DATA", event.getCharacteristic().getValue());
            sendBroadcast(intent);

        } else {
            // Values from any other characteristic go to bus subscribers unparsed.
            DataReceivedEvent dataReceivedEvent = new DataReceivedEvent(address, data);
            BleEventBus.getInstance().post(dataReceivedEvent);
        }
    }

    private void logQueueSize() {
        if (processingQueue != null) {
            Logger2.logInfoWithTag(TAG, "current ProcessQueue Size " + processingQueue.size());
        } else {
            Logger2.logLongError(TAG, "Processing Queue is null");
        }
    }

    /**
     * True only when both states match; a device that has just discovered services (service ready,
     * auth not completed) gives false, so its send-command is dropped. Missing entries and
     * exceptions also give false.
     */
    private boolean isDeviceReady(String address) {
        if (devices.containsKey(address)) {
            try {
                BLEDevice device = devices.get(address);
                if (device.mConnectionState == BLEDevice.STATE_CONNECTED_SERVICE_READY && device.mAuthState == BLEDevice.AUTH_STATE_USER_KEY_COMPLETED) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Polls the head unconditionally into currentQueueItem and issues one GATT operation for it;
     * that operation's bus callback calls this again, which forms the processing chain.
     */
    final void processNextQueueItem() {
        try {
            logQueueSize();
            Logger2.logLongError(TAG, "CurrentProcssingQueuue item = " + currentQueueItem);
            Logger2.reportToCrashlytics("CurrentProcssingQueuue item = " + currentQueueItem);
            currentQueueItem = processingQueue.poll();
            if (currentQueueItem != null) {
                Logger2.logLongError(TAG, "Processing Command Queue");

                if (currentQueueItem.mType == BLEQueueItem.TYPE_READ) {
                    GattServiceLauncher.getInstance();
                    GattServiceLauncher.readCharacteristic(this, currentQueueItem.mAddress, currentQueueItem.mUuid);
                } else if (currentQueueItem.mType == BLEQueueItem.TYPE_WRITE) {
                    GattServiceLauncher.getInstance();
                    GattServiceLauncher.writeCharacteristic(this, currentQueueItem.mAddress, currentQueueItem.mUuid, ((BLEReadWriteQueue) currentQueueItem).data);
                } else if (currentQueueItem.mType == BLEQueueItem.TYPE_NOTIFY) {
                    // descriptor value: disable, or enable as indication / notification
                    byte[] writeValue = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                    if (((BLENotificationQueue) currentQueueItem).enable) {
                        if (((BLENotificationQueue) currentQueueItem).notificationType == BLENotificationQueue.NOTIFICATION_TYPE_INDICATION) {
                            writeValue = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                        } else {
                            writeValue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                        }
                    }
                    GattServiceLauncher.getInstance();
                    // The enable flag is passed along with the descriptor value chosen above.
                    GattServiceLauncher.enableNotification(this, currentQueueItem.mAddress, currentQueueItem.mUuid, writeValue, ((BLENotificationQueue) currentQueueItem).enable);
                } else if (currentQueueItem.mType == BLEQueueItem.TYPE_IDLE) {
                    // An idle item issues no operation, so nothing more is polled until another
                    // event or start command calls this method.
                    Logger2.logLongError(TAG, "Idle request tag=" + currentQueueItem.mTag);
                }
            } else {
                // With the queue empty, currentQueueItem is now null and the scan flag is lowered,
                // so the next send-command restarts processing.
                NabuPrefs.putBoolean(this, "SCAN_BANNED", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes through the iterator so the deque can change during the walk; the in-flight item is
     * not affected. TextUtils.equals lets a null tag match items with a null tag.
     */
    private void removeQueueItemsByTag(String tag) {
        Logger2.logLongError("command queue size before removing", processingQueue.size() + " ");
        Iterator<BLEQueueItem> iterator = processingQueue.iterator();
        while (iterator.hasNext()) {
            BLEQueueItem bleQueueItem = iterator.next();
            if (TextUtils.equals(bleQueueItem.mTag, tag)) {
                iterator.remove();
            }
        }
        Logger2.logLongError("command queue size after removing", processingQueue.size() + " ");
        Logger2.reportToCrashlytics("command queue size after removing:" + processingQueue.size() + " ");
    }

    /**
     * Purges by address in the same way; an operation already in flight for that address is not
     * cancelled.
     */
    private void removeQueueItemsByAddress(String address) {
        Logger2.logLongError("command queue size before removing", processingQueue.size() + " ");
        Iterator<BLEQueueItem> iterator = processingQueue.iterator();
        while (iterator.hasNext()) {
            BLEQueueItem bleQueueItem = iterator.next();
            if (TextUtils.equals(bleQueueItem.mAddress, address)) {
                iterator.remove();
            }
        }
        Logger2.logLongError("command queue size after removing", processingQueue.size() + " ");
        Logger2.reportToCrashlytics("command queue size after removing:" + processingQueue.size() + " ");
    }

    @Subscribe
    public void onAuthCompleted(AuthenticationCompletedEvent event) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isPausedMode = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isPausedMode = true;
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                    if (getPackageName().equals(processInfo.processName)
                            && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isPausedMode = false;
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> running = activityManager.getRunningTasks(1);
            if (!running.isEmpty()) {
                ComponentName componentInfo = running.get(0).topActivity;
                isPausedMode = !componentInfo.getPackageName().equals(getPackageName());
            }
        }
        // Only in the background are the saved band settings pushed after authDelayMs, by sending
        // a device queue back to this service as a send-command. In the foreground nothing happens
        // here.
        if (isPausedMode) {
            Logger2.logDebug(TAG, "Auth Completed in Background");
            Logger2.reportToCrashlytics("Auth Completed in Background");
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    DeviceQueueSender.getInstance();
                    BLEEventBusService service = BLEEventBusService.this;
                    String address = event.getDevice().mAddress;

                    try {
                        BandSettings bandSettings = NabuUtility.loadBandSettingsForDevice(service, AppSingleton.getInstance().getDeviceId(service, address));
                        DeviceQueueSender.startBleEventService(service, "EXTRA_DEVICE_QUEUE_ITEM",
                                QueueGenerator.getInstance().getDeviceQueue(service, address, bandSettings, null));
                    } catch (Exception e1) {
                        Logger2.logError("Write initial setting failed. No action required");
                    }
                    // The delay grows only when the runnable runs, so two completions posted
                    // before the first one runs both wait the same delay.
                    authDelayMs = authDelayMs + 10000;
                }
            }, authDelayMs);
        }
    }

    @Subscribe
    public void onDefaultAuthCompleted(DefaultAuthenticationCompletedEvent event) {
        String address = event.getAddress();
        if (!TextUtils.isEmpty(address)) {
            String bandId = AppSingleton.getInstance().getDeviceId(this, address);
            if (!TextUtils.isEmpty(bandId)) {
                NabuUtility.startAssociation(this, bandId);
                String syncFlags = NabuPrefs.getString2(this, "SYNC_FLAG");
                Logger2.logLongError(TAG, "StringSyncTime: " + syncFlags);
                List<SyncTimeModel> syncTimeArrayList = new ArrayList<>();
                SyncTimeModel syncTimeModel = new SyncTimeModel(bandId, false);
                // Milliseconds are divided by 1000, so 90500 ms becomes 90 s.
                syncTimeModel.lastResetTime = NabuUtility.getGmtNowMillis() / 1000L;
                ObjectMapper mapper = new ObjectMapper();
                if (!TextUtils.isEmpty(syncFlags)) {
                    try {
                        // Any stored entry equal to the new model is removed before the append,
                        // leaving one such entry under SyncTimeModel.equals.
                        syncTimeArrayList = mapper.readValue(syncFlags, mapper.getTypeFactory().constructCollectionType(List.class, SyncTimeModel.class));
                        if (syncTimeArrayList != null) {
                            if (syncTimeArrayList.contains(syncTimeModel)) {
                                syncTimeArrayList.remove(syncTimeModel);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    syncTimeArrayList = new ArrayList<>();
                }
                syncTimeArrayList.add(syncTimeModel);
                String json = "";
                try {
                    json = mapper.writeValueAsString(syncTimeArrayList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If serialization failed, an empty string is stored, and the next call treats it
                // as having no stored list.
                NabuPrefs.putString(this, "SYNC_FLAG", json);
            }
        }
    }

    @Subscribe
    public void onBLEError(BLEErrorEvent e) {
        String address = e.getGatt().getDevice().getAddress();
        removeQueueItemsByAddress(address);
        devices.remove(address);
        BleEventBus.getInstance().post(new DeviceDisconnectEvent(address));
    }

    @Subscribe
    public void onDeviceConnectionClosedEvent(DeviceConnectionClosedEvent event) {
        String address = event.getAddress();
        removeQueueItemsByAddress(address);
        devices.remove(address);
    }
}
