/*
 * Manages one BLE link to a device given by address: it connects with timed retries, discovers
 * services, caches selected characteristics by UUID, and runs reads, writes and notification setup
 * against them. The public operations, closing, and all event publishing go through a Handler
 * bound to the main looper, so they run on the main thread. Results come back through the
 * BluetoothGattCallback, which records the connection state and last status, then republishes each
 * outcome as an event on the shared BleEventBus after a 100 ms delay. Characteristic operations
 * only reach the device after discovery has filled the UUID map; before that they find nothing and
 * do nothing. closeConnection releases the GATT client and publishes a closed event, whatever
 * ended the link.
 */
package com.tallavik.android.ble.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tallavik.android.ble.BleEventBus;
import com.tallavik.android.ble.events.BLEErrorEvent;
import com.tallavik.android.ble.events.CharacteristicChangedEvent;
import com.tallavik.android.ble.events.CharacteristicReadEvent;
import com.tallavik.android.ble.events.CharacteristicWriteEvent;
import com.tallavik.android.ble.events.DescriptorReadEvent;
import com.tallavik.android.ble.events.DescriptorWriteEvent;
import com.tallavik.android.ble.events.DeviceConnectionClosedEvent;
import com.tallavik.android.ble.events.GattConnectionStateChangedEvent;
import com.tallavik.android.ble.events.ReadRemoteRssiEvent;
import com.tallavik.android.ble.events.ReliableWriteCompleted;
import com.tallavik.android.ble.events.ServiceDiscoveredEvent;
import com.tallavik.android.ble.events.ServiceDiscoveryStartEvent;
import com.tallavik.android.ble.utility.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class NabuBLE implements IBLEDevice, Comparable<NabuBLE> {
    /**
     * Primary custom service; discovery reads seven characteristics from it. If the device lacks
     * it, the characteristic map is not rebuilt.
     */
    public static final UUID UUID_NABU_SERVICE = UUID
            .fromString("00007777-0000-1000-8000-00805f9b34fb");
    /**
     * Optional service; its three characteristics are cached only when the service and each
     * characteristic exist.
     */
    public static final UUID UUID_TPT_SERVICE = UUID
            .fromString("00009977-0000-1000-8000-00805f9b34fb");


    /**
     * Standard Bluetooth battery service with its battery level characteristic; a failed read of
     * the level never goes through disconnectOnError.
     */
    public static final UUID UUID_BATTERY_SERVICE = UUID
            .fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BATTERY = UUID
            .fromString("00002a19-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_AUTH = UUID
            .fromString("00007704-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SLEEP = UUID
            .fromString("00007705-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_FITNESS = UUID
            .fromString("00007701-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFICATION = UUID
            .fromString("00007707-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SETTING = UUID
            .fromString("00007702-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SETTING_INDICATION = UUID
            .fromString("00007708-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_MANUFACTURER_DATA = UUID
            .fromString("00007706-0000-1000-8000-00805f9b34fb");



    public static final UUID UUID_LIVE_FITNESS = UUID
            .fromString("00009901-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NABU_GOAL = UUID
            .fromString("00009902-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_LIVE_SLEEP = UUID
            .fromString("00009903-0000-1000-8000-00805f9b34fb");


    /**
     * Standard client characteristic configuration descriptor; setCharacteristicNotification
     * writes the caller's bytes into it to switch sending on the device on or off.
     */
    public static final UUID UUID_DESCRIPTOR = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    static final String TAG = NabuBLE.class.getSimpleName();

    /**
     * Sentinel for connectTime meaning no attempt is pending; every connection state change sets
     * it.
     */
    protected static final long RESET_TIME = -1;

    /**
     * Current GATT client; connect replaces it through connectGatt and closeConnection sets it to
     * null, so the runnables and callbacks check it for null before use.
     */
    BluetoothGatt mBluetoothGatt = null;
    /**
     * Characteristics by UUID, rebuilt by onServicesDiscovered. A value may be null when the
     * primary or battery service lacks that characteristic, and lookups then skip the operation.
     */
    HashMap<UUID, BluetoothGattCharacteristic> mCharecteristicMap = null;
    Context mContext;
    /**
     * Bound to the main looper, so connection attempts, GATT operations, closing and event posting
     * are serialized on the main thread.
     */
    Handler mHandler = null;
    /**
     * Epoch milliseconds of the last connectGatt or reconnect attempt, or RESET_TIME.
     */
    long connectTime = RESET_TIME;
    String mAddress = null;
    /**
     * Last state reported by onConnectionStateChange; closeConnection moves it through
     * DISCONNECTING to DISCONNECTED.
     */
    int mState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Status of the most recent callback that carries one; any failing status makes isConnected
     * false until a later callback reports success.
     */
    int mErrorStatus = BluetoothGatt.GATT_SUCCESS;

    public NabuBLE(Context context, String address) {
        mContext = context;
        mAddress = address;
        mCharecteristicMap = new HashMap<UUID, BluetoothGattCharacteristic>(1);
        // The callback field is initialized before this body runs, but it only reads the bus when
        // a callback fires, which is after construction.
        mBleEventBus = BleEventBus.getInstance();
        // Uses the context's main looper, so the context must be non-null.
        this.mHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Renders bytes as uppercase hex, two digits per byte, with no separator. Formatter treats a
     * negative byte as unsigned, so {0x0A, (byte) 0xFF} gives "0AFF"; null or empty input gives an
     * empty string.
     */
    public static String getString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }

    /**
     * Schedules three steps on the main handler instead of connecting at once: a first attempt at
     * 500 ms, a retry at 2000 ms if isConnected is still false, and closeConnection at 5000 ms if
     * still not connected. Each attempt sets connectTime, which isRecentConnectionInProgress
     * checks against its 5000 ms window.
     */
    @Override
    public void connect() {
        Logger.e(TAG, "Connecting at" + new Date(System.currentTimeMillis()).toString());
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mAddress)) {
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress);
                    try {
                        // The short-circuit order matters. With an existing client, connect() is
                        // called first as a reconnect attempt; a new client is created only if
                        // there is none, that reconnect is refused, or no attempt is within the
                        // last 5000 ms. The first time, the client is null, so connectGatt runs
                        // with autoConnect false.
                        if (mBluetoothGatt == null || !mBluetoothGatt.connect() || !isRecentConnectionInProgress()) {
                            mBluetoothGatt = device.connectGatt(mContext, false, callback);
                        }
                        // Recorded even when the existing client is kept, which restarts the 5000
                        // ms window.
                        connectTime = System.currentTimeMillis();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 500);
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isConnected needs both STATE_CONNECTED and a successful last status, so a link
                // that came up and then reported a failed operation is retried too.
                if (!isConnected(mContext)) {
                    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress);
                    try {
                        // Example: the attempt at t0 sets connectTime to t0. At t0+1500, if
                        // connect() returns true, 1500 < 5000 keeps the existing client and
                        // connectTime becomes t0+1500. If a state change came in between,
                        // connectTime is RESET_TIME and a new client is assigned.
                        if (mBluetoothGatt == null || !mBluetoothGatt.connect() || !isRecentConnectionInProgress()) {
                            mBluetoothGatt = device.connectGatt(mContext, false, callback);
                        }
                        connectTime = System.currentTimeMillis();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 2000);
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Gives up after 5000 ms: closeConnection releases the client and publishes
                // DeviceConnectionClosedEvent even if no link was ever made.
                if (!isConnected(mContext)) {
                    closeConnection();
                }
            }
        }, 5000);
    }

    /**
     * Each handler ignores callbacks whose device address differs from mAddress, stores the status
     * into mErrorStatus where one is given, and republishes results through post(). Failures go
     * through disconnectOnError, which closes the link only for the two link-closing statuses.
     */
    BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any state change ends the pending attempt window, so a later connect step creates a
            // fresh client.
            connectTime = RESET_TIME;
            mState = newState;
            mErrorStatus = status;
            // Posted before the address check, so it goes out even when the rest of this method is
            // skipped.
            if (mBleEventBus != null) {
                post(new GattConnectionStateChangedEvent(gatt, status, newState));
            }
            if (TextUtils.equals(gatt.getDevice().getAddress(), mAddress)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        Logger.log("onConnectionStateChange: State_connected");
                        // With no client the status here is GATT_SUCCESS, which disconnectOnError
                        // only logs.
                        if (mBluetoothGatt == null) {
                            disconnectOnError(gatt, status);
                        } else {
                            // The discovery result comes back in onServicesDiscovered; the start
                            // event carries STATE_CONNECTING as its argument.
                            mBluetoothGatt.discoverServices();
                            if (mBleEventBus != null) {
                                post(new ServiceDiscoveryStartEvent(BluetoothProfile.STATE_CONNECTING));
                            }
                        }
                    } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        Logger.e(TAG, "Device disconnected");
                        Logger.log("onConnectionStateChange: State_disconnected");
                        // A clean disconnect, including one started by disconnectConnection,
                        // releases the client.
                        closeConnection();
                    }
                } else {
                    // On a failed disconnect, a status that disconnectOnError will not close on is
                    // closed here, so either kind of failed disconnect runs closeConnection
                    // exactly once. A failure while still connected closes only on 133 or 129.
                    if (newState == BluetoothGatt.STATE_DISCONNECTED && !closesLink(status)) {
                        closeConnection();
                    }
                    disconnectOnError(gatt, status);
                }
            }
        }

        // True for the two statuses after which the link is treated as lost; the read and write
        // handlers also use it to decide whether to still publish a failed result.
        private boolean closesLink(int status) {
            return status == 133 || status == 129;
        }

        // Publishes BLEErrorEvent only when it closes; other failures produce no event from here.
        private void disconnectOnError(BluetoothGatt gatt, int status) {
            // 133 (GATT_ERROR) and 129 (GATT_INTERNAL_ERROR) close the connection; other codes are only logged
            if (closesLink(status)) {
                closeConnection();
                Logger.log("Disconnected on error status=" + status);
                Logger.e(TAG, "Disconnected on error status=" + status);
                if (mBleEventBus != null) {
                    post(new BLEErrorEvent(gatt, status));
                }
            } else {
                Logger.e(TAG, "error occured in gatt operation errorcode=" + status);
                Logger.log("error occured in gatt operation errorcode=" + status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Recorded before the address check, like the other status callbacks, so isConnected
            // reflects it either way.
            mErrorStatus = status;
            if (TextUtils.equals(gatt.getDevice().getAddress(), mAddress)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (mBluetoothGatt == null) {
                        disconnectOnError(gatt, status);
                    } else {
                        // Without the primary service the old map is kept and the optional and
                        // battery services are not looked up, yet ServiceDiscoveredEvent is still
                        // posted.
                        BluetoothGattService service = mBluetoothGatt.getService(UUID_NABU_SERVICE);
                        if (service != null) {
                            BluetoothGattCharacteristic authCharacteristic = service.getCharacteristic(UUID_AUTH);
                            BluetoothGattCharacteristic notificationCharacteristic = service.getCharacteristic(UUID_NOTIFICATION);
                            BluetoothGattCharacteristic activityCharacteristic = service.getCharacteristic(UUID_FITNESS);
                            BluetoothGattCharacteristic sleepCharacteristic = service.getCharacteristic(UUID_SLEEP);
                            BluetoothGattCharacteristic settingCharacteristic = service.getCharacteristic(UUID_SETTING);
                            BluetoothGattCharacteristic settingIndicationCharacteristic = service.getCharacteristic(UUID_SETTING_INDICATION);
                            BluetoothGattCharacteristic metaCharacteristic = service.getCharacteristic(UUID_MANUFACTURER_DATA);
                            if (mBluetoothGatt == null) {
                                disconnectOnError(gatt, status);
                                return;
                            }
                            BluetoothGattService batService = mBluetoothGatt.getService(UUID_BATTERY_SERVICE);
                            // A new map replaces the old one; queued runnables read the field when
                            // they run, so they use whichever map is current then.
                            mCharecteristicMap = new HashMap<>();
                            // Put even when getCharacteristic returned null; such entries make
                            // later reads and writes on that UUID do nothing.
                            mCharecteristicMap.put(UUID_AUTH, authCharacteristic);
                            mCharecteristicMap.put(UUID_NOTIFICATION, notificationCharacteristic);
                            mCharecteristicMap.put(UUID_FITNESS, activityCharacteristic);
                            mCharecteristicMap.put(UUID_SLEEP, sleepCharacteristic);
                            mCharecteristicMap.put(UUID_SETTING, settingCharacteristic);
                            mCharecteristicMap.put(UUID_SETTING_INDICATION, settingIndicationCharacteristic);
                            mCharecteristicMap.put(UUID_MANUFACTURER_DATA, metaCharacteristic);
                            BluetoothGattService tptService = mBluetoothGatt.getService(UUID_TPT_SERVICE);
                            BluetoothGattCharacteristic liveFitnessCharacteristic;
                            BluetoothGattCharacteristic nabuGoalCharacteristic;
                            BluetoothGattCharacteristic liveSleepCharacteristic;
                            // Only characteristics that exist are put, so missing ones have no key
                            // at all.
                            if (tptService != null) {
                                liveFitnessCharacteristic = tptService.getCharacteristic(NabuBLE.UUID_LIVE_FITNESS);
                                if (liveFitnessCharacteristic != null) {
                                    mCharecteristicMap.put(NabuBLE.UUID_LIVE_FITNESS, liveFitnessCharacteristic);
                                }
                                nabuGoalCharacteristic = tptService.getCharacteristic(NabuBLE.UUID_NABU_GOAL);
                                if (nabuGoalCharacteristic != null) {
                                    mCharecteristicMap.put(NabuBLE.UUID_NABU_GOAL, nabuGoalCharacteristic);
                                }
                                liveSleepCharacteristic = tptService.getCharacteristic(NabuBLE.UUID_LIVE_SLEEP);
                                if (liveSleepCharacteristic != null) {
                                    mCharecteristicMap.put(NabuBLE.UUID_LIVE_SLEEP, liveSleepCharacteristic);
                                }
                            }
                            if (batService != null) {
                                BluetoothGattCharacteristic batteryCharacteristic = batService.getCharacteristic(UUID_BATTERY);
                                // May put a null value when the battery service lacks the level
                                // characteristic.
                                mCharecteristicMap.put(UUID_BATTERY, batteryCharacteristic);
                            }
                        }
                        if (mBleEventBus != null) {
                            post(new ServiceDiscoveredEvent(gatt, status));
                        }
                    }
                } else {
                    disconnectOnError(gatt, status);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mErrorStatus = status;
            if (TextUtils.equals(gatt.getDevice().getAddress(), mAddress)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Logger.i(TAG, getString(characteristic.getValue()));
                    Logger.log("onCharacteristicRead: " + getString(characteristic.getValue()));
                    if (mBleEventBus != null) {
                        post(new CharacteristicReadEvent(gatt, characteristic, status));
                    }
                } else {
                    // Battery read failures skip disconnectOnError, so they neither close the link
                    // nor raise BLEErrorEvent.
                    if(!(characteristic.getUuid().equals(UUID_BATTERY))){
                        disconnectOnError(gatt, status);
                    }
                    // A failure that keeps the link is passed on, so the command queue moves on.
                    if (!closesLink(status) && mBleEventBus != null) {
                        // Example: a battery read failing with 133 skips disconnectOnError and,
                        // being link-closing, publishes no read event either. A battery read
                        // failing with any other status publishes the failed read event.
                        post(new CharacteristicReadEvent(gatt, characteristic, status));
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mErrorStatus = status;
            if (TextUtils.equals(gatt.getDevice().getAddress(), mAddress)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Logger.i(TAG, getString(characteristic.getValue()));
                    Logger.log("onCharacteristicWrite: " + getString(characteristic.getValue()));
                    if (mBleEventBus != null) {
                        post(new CharacteristicWriteEvent(gatt, characteristic, status));
                    }
                } else {
                    // Same pattern as reads but with no battery exception: a link-closing failure
                    // closes and raises BLEErrorEvent, and any other failure is logged and
                    // published as a failed write event.
                    disconnectOnError(gatt, status);
                    if (!closesLink(status) && mBleEventBus != null) {
                        post(new CharacteristicWriteEvent(gatt, characteristic, status));
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications carry no status, so mErrorStatus and isConnected are unaffected.
            if (TextUtils.equals(gatt.getDevice().getAddress(), mAddress)) {
                Logger.i(TAG, getString(characteristic.getValue()));
                Logger.log("onCharacteristicChanged: " + getString(characteristic.getValue()));
                if (mBleEventBus != null) {
                    post(new CharacteristicChangedEvent(gatt, characteristic));
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mErrorStatus = status;
            if (TextUtils.equals(gatt.getDevice().getAddress(), mAddress)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (mBleEventBus != null) {
                        post(new DescriptorReadEvent(gatt, descriptor, status));
                    }
                } else {
                    // Descriptor read, descriptor write, reliable write and RSSI failures publish
                    // no result event; listeners see only BLEErrorEvent, and only when the status
                    // closes the link.
                    disconnectOnError(gatt, status);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mErrorStatus = status;
            if (TextUtils.equals(gatt.getDevice().getAddress(), mAddress)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Logger.i(TAG, getString(descriptor.getValue()));
                    Logger.log("onDescriptorWrite: " + getString(descriptor.getValue()));
                    if (mBleEventBus != null) {
                        post(new DescriptorWriteEvent(gatt, descriptor, status));
                    }
                } else {
                    // A failed configuration descriptor write from setCharacteristicNotification
                    // ends here, with no DescriptorWriteEvent.
                    disconnectOnError(gatt, status);
                }
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            mErrorStatus = status;
            if (TextUtils.equals(gatt.getDevice().getAddress(), mAddress)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (mBleEventBus != null) {
                        post(new ReliableWriteCompleted(gatt, status));
                    }
                } else {
                    disconnectOnError(gatt, status);
                }
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            mErrorStatus = status;
            if (TextUtils.equals(gatt.getDevice().getAddress(), mAddress)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (mBleEventBus != null) {
                        post(new ReadRemoteRssiEvent(gatt, rssi, status));
                    }
                } else {
                    disconnectOnError(gatt, status);
                }
            }
        }
    };
    BleEventBus mBleEventBus;

    /**
     * Calls the client directly on the caller's thread rather than through the handler, and needs
     * a non-null client. It returns whether the request was accepted; results arrive in
     * onServicesDiscovered.
     */
    @Override
    public boolean discoverServices() {
        boolean status = mBluetoothGatt.discoverServices();
        return status;
    }

    /**
     * Queues the read on the main handler, looking up the UUID when the runnable runs. Unknown or
     * null entries are skipped silently, and the boolean from readCharacteristic is only logged,
     * so the caller learns the outcome only from CharacteristicReadEvent.
     */
    @Override
    public void readCharacteristic(final UUID uuid) {
        if (mCharecteristicMap != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattCharacteristic bluetoothGattCharacteristic = mCharecteristicMap.get(uuid);
                    if (bluetoothGattCharacteristic != null) {
                        if (mBluetoothGatt != null) {
                            boolean status = mBluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);
                            Logger.i(TAG, "read is progress status=" + Boolean.toString(status));
                        } else {
                            Logger.e(TAG, "read is failed, mBluetoothGatt is null");
                            Logger.log("read is failed, mBluetoothGatt is null");
                        }
                    }

                }
            });
        } else {
            Logger.e(TAG, "characteristic map is null");
        }
    }

    /**
     * Queued like reads; null data or an unknown UUID is skipped without logging, and the outcome
     * arrives as CharacteristicWriteEvent.
     */
    @Override
    public void writeCharacteristic(final UUID uuid, final byte[] data) {
        if (mCharecteristicMap != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattCharacteristic bluetoothGattCharacteristic = mCharecteristicMap.get(uuid);
                    if (bluetoothGattCharacteristic != null) {
                        if (data != null) {
                            // setValue must come first, because writeCharacteristic sends the
                            // value currently held by the characteristic object.
                            bluetoothGattCharacteristic.setValue(data);
                            if (mBluetoothGatt != null) {
                                boolean status = mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
                                Logger.i(TAG, "write is progress data=" + getString(data) + " status=" + Boolean.toString(status));
                                Logger.log("write is in progress data=" + getString(data) + " status=" + Boolean.toString(status));
                            } else {
                                Logger.e(TAG, "write is failed, mBluetoothGatt is null");
                                Logger.log("write is failed, mBluetoothGatt is null");
                            }
                        }
                    }
                }
            });
        } else {
            Logger.e(TAG, "characteristic map is null");
            Logger.log("characteristic map is null");
        }
    }

    /**
     * Works in two steps: it enables local delivery of changes to onCharacteristicChanged, then
     * writes type to the configuration descriptor. The enabled flag drives only the local step;
     * type alone decides what is written to the device.
     */
    @Override
    public void setCharacteristicNotification(final UUID uuid, final byte[] type, final boolean enabled) {
        if (mCharecteristicMap != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGattCharacteristic bluetoothGattCharacteristic = mCharecteristicMap.get(uuid);
                    if (bluetoothGattCharacteristic != null) {
                        if (mBluetoothGatt != null) {
                            boolean status = mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, enabled);
                            Logger.i(TAG, "enable characteristic notification in progress uuid=" + uuid.toString() + " type=" + getString(type) + " status=" + Boolean.toString(status));
                            Logger.log("enable characteristic notification in progress uuid=" + uuid.toString() + " type=" + getString(type) + " status=" + Boolean.toString(status));
                            // The descriptor is written only if local registration succeeded and
                            // the characteristic has a configuration descriptor; otherwise nothing
                            // reaches the device and no event follows.
                            if (status) {
                                BluetoothGattDescriptor mConfigDescriptor = bluetoothGattCharacteristic.getDescriptor(UUID_DESCRIPTOR);
                                if (mConfigDescriptor != null) {
                                    mConfigDescriptor.setValue(type);
                                    boolean stat = mBluetoothGatt.writeDescriptor(mConfigDescriptor);
                                    Logger.i(TAG, "Descriptor write in progress status=" + Boolean.toString(stat));
                                    Logger.log("Descriptor write in progress status=" + Boolean.toString(stat));
                                }
                            }
                        } else {
                            Logger.e(TAG, "enable characteristic notification is failed, mBluetoothGatt is null");
                            Logger.log("enable characteristic notification is failed, mBluetoothGatt is null");
                        }

                    }

                }
            });

        } else {
            Logger.e(TAG, "characteristic map is null");
        }
    }

    /**
     * Runs 50 ms later on the main handler. DeviceConnectionClosedEvent is posted on every run,
     * even when no client existed, so repeated calls publish repeated events.
     */
    @Override
    public void closeConnection() {
        try {
            if (this.mHandler != null) {
                this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If there is no client, mState stays DISCONNECTING, which isConnected
                        // still treats as not connected.
                        mState = BluetoothProfile.STATE_DISCONNECTING;
                        mErrorStatus = BluetoothGatt.GATT_SUCCESS;
                        if (mBluetoothGatt != null) {
                            try {
                                mBluetoothGatt.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Cleared so the callbacks and queued operations see no client; the
                            // next connect attempt creates a new one.
                            mBluetoothGatt = null;
                            Logger.e(TAG, "Device connection closed");
                            Logger.log("Device connection closed");
                            mState = BluetoothProfile.STATE_DISCONNECTED;
                            mErrorStatus = BluetoothGatt.GATT_SUCCESS;
                        }
                        cleanUp();
                        if (mBleEventBus != null) {
                            post(new DeviceConnectionClosedEvent(mAddress));
                        }
                    }
                }, 50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the device to disconnect without releasing the client; the resulting
     * onConnectionStateChange with STATE_DISCONNECTED and success calls closeConnection.
     */
    @Override
    public void disconnectConnection() {
        try {
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.disconnect();
                    }
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identity is the address alone, and mAddress must be non-null on this instance.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof NabuBLE) {
            NabuBLE nabuBLE = (NabuBLE) o;
            return mAddress.equals(nabuBLE.mAddress);
        }
        return false;
    }

    @Override
    public void cleanUp() {

    }

    /**
     * Runs cleanUp when the object is collected; it does not close the GATT client.
     */
    @Override
    protected void finalize() throws Throwable {
        Logger.e(TAG, "DeadDevice Hashcode=" + hashCode());
        cleanUp();
        super.finalize();
    }

    /**
     * True only within 5000 ms of the last attempt and before any state change resets connectTime.
     * Example: with connectTime=10000, now=14999 gives true and now=15000 gives false.
     */
    @Override
    public boolean isRecentConnectionInProgress() {
        return connectTime != RESET_TIME && System.currentTimeMillis() - connectTime < 5000;
    }

    /**
     * Needs the last reported state to be CONNECTED and the last status to be success; only
     * onConnectionStateChange and closeConnection set the state.
     */
    @Override
    public boolean isConnected(Context context) {
        if (mState == BluetoothProfile.STATE_CONNECTED && mErrorStatus == BluetoothGatt.GATT_SUCCESS) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for the same address and 1 for any other.
     */
    @Override
    public int compareTo(NabuBLE another) {
        if (another instanceof NabuBLE && !another.mAddress.equals(this.mAddress)) {
            return 1;
        }
        return 0;
    }

    /**
     * Publishes on the bus from the main thread after 100 ms. Events posted through here keep
     * their posting order, since the handler runs messages due at the same time first in, first
     * out.
     */
    final void post(final Object event) {
        if (this.mHandler != null) {
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBleEventBus != null) {
                        mBleEventBus.post(event);
                    }
                }
            }, 100);
        }
    }
}
