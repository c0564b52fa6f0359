/*
 * Runs a three-second Bluetooth LE scan for a band given by MAC address and id in the start
 * intent, then picks one partner band and records a handshake between the two. The scan callback
 * fills scannedDevices, and a runnable posted on the main looper stops the scan and reads the
 * results. That runnable turns the given band's own reading into a reference strength, drops
 * devices that are out of tolerance or already paired, and takes the strongest one left. Online,
 * the pair is sent through ResetRequests and handshakeCallback stops the service; offline, it is
 * added to a JSON list kept in NabuPrefs.
 */
package com.tallavik.android.nabuutility.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.callbacks.HandshakeListener;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.HandShakeModel;
import com.tallavik.android.nabuutility.requests.ResetRequests;
import com.tallavik.android.nabuutility.storage.NabuPrefs;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Scans for nearby bands and uploads, or caches when offline, a handshake between
 * the given band and the nearest other band.
 */
public class HandshakeService extends Service {
    public static final String TAG = HandshakeService.class.getSimpleName();
    Handler handler = new Handler(Looper.getMainLooper());
    boolean scanning = false;
    String bandId = "";
    String bandMacAddress = "";
    ArrayList<HandShakeModel> handShakeModels = new ArrayList<>(2);
    /**
     * Holds the scan results for the current run, keyed by device, with raw RSSI values that the
     * timeout runnable later negates; a new map is made before each scan starts, so it is never
     * null while leScanCallback runs.
     */
    HashMap<Device, Integer> scannedDevices = null;
    Device otherDevice = null;
    private byte handshakeState = 0;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Reference strength of the given band after the sign flip, e.g. a reading of -60 becomes 60;
     * it keeps its earlier value (0 at first) when the band itself is not seen in a scan.
     */
    int myRssi=0;
    /**
     * Allowed distance from myRssi: with myRssi 60, devices at 45 to 75 after the flip are kept.
     */
    private final int rssiTolerance = 15;
    @Override
    public int onStartCommand(Intent workIntent, int flags, int startId) {
        // A start while a scan is running still goes through the checks below and reads the new
        // extras, but the guard before scanning stops a second scan from starting.
        if (scanning) {
            super.onStartCommand(workIntent, flags, startId);
        }

        // Use this check to determine whether BLE is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger2.logLongError(TAG, "Bluetooth LE not supported");
            stopSelf();
            return super.onStartCommand(workIntent, flags, startId);
        }

        // Initializes a Bluetooth adapter through BluetoothManager.
        try {
            // The adapter is fetched once and reused on later start commands.
            if (bluetoothAdapter == null) {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Execution goes on after this; the null check below then logs and stops the service
            // again.
            stopSelf();
        }

        // Checks if Bluetooth is available and enabled.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Logger2.logLongError(TAG, "Bluetooth Adapter is null or not Enabled or Scan is banned.");
            stopSelf();
        } else {
            if (workIntent != null) {
                bandMacAddress = workIntent.getStringExtra("BAND_MAC_ADDRESS_HANDSHAKE");
                bandId = workIntent.getStringExtra("BAND_ID_HANDSHAKE");
                // Defaults to 0 when the intent has no such extra.
                handshakeState = workIntent.getByteExtra("HANDSHAKE_STATE", (byte) 0);
                Logger2.logLongError(TAG, "onStartCommand: MacAdd=" + bandMacAddress + " DeviceId=" + bandId + " HandShakeState=" + handshakeState);
                // A scan starts only when none is running and both the band id and the MAC address
                // are non-empty; otherwise the method just returns.
                if (!scanning && !TextUtils.isEmpty(bandId) && !TextUtils.isEmpty(bandMacAddress)) {
                    // Replaces any earlier results so each scan starts from an empty map.
                    scannedDevices = new HashMap<>(2);
                    // Stops scanning after three seconds.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanning = false;
                            bluetoothAdapter.stopLeScan(leScanCallback);
                            // At least two entries are needed, because one of them is normally the
                            // given band itself and the rest are its possible partners.
                            if (scannedDevices != null && scannedDevices.size() > 1) {
                                Iterator<Map.Entry<Device, Integer>> it = scannedDevices.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<Device, Integer> name = it.next();
                                    // Negating makes stronger signals smaller numbers: -45 becomes
                                    // 45 and -80 becomes 80, so an ascending sort puts the
                                    // strongest signal first.
                                    name.setValue((name.getValue() * -1));
                                    // The given band is matched by MAC address, ignoring case, and
                                    // removed through the iterator so the map is not changed under
                                    // a running loop.
                                    if (name.getKey().mAddress.equalsIgnoreCase(bandMacAddress)) {
                                        myRssi = name.getValue();
                                        it.remove();
                                    }
                                }
                                // Keep only unpaired devices whose signal strength is close to this band's.
                                final List<Device> pairedDeviceList = AppSingleton.getInstance().getPairedDeviceList(HandshakeService.this);
                                Iterator<Map.Entry<Device, Integer>> iterator = scannedDevices.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<Device, Integer> name = iterator.next();
                                    Logger2.logLongError(TAG, "my RSSI: " + myRssi + "    Other RSSI: " + name.getValue());
                                    // Example with myRssi 60: a device at 70 stays unless it is on
                                    // the paired list, while a device at 80 or 40 is removed.
                                    if (!(name.getValue() >= myRssi - rssiTolerance && name.getValue() <= myRssi + rssiTolerance && !pairedDeviceList.contains(name.getKey()))) {
                                        iterator.remove();
                                        Logger2.logLongError(TAG, "removed");
                                    }
                                }
                                Map<Device, Integer> sortedDevices = sortByRssi(scannedDevices);
                                if (sortedDevices != null && sortedDevices.size() > 0) {
                                    Iterator<Map.Entry<Device, Integer>> sortedIt = sortedDevices.entrySet().iterator();
                                    otherDevice = sortedIt.next().getKey();
                                    // If the strongest remaining device carries this band's own
                                    // id, the next entry is taken instead; without one the
                                    // service stops.
                                    if (bandId.equals(otherDevice.mDeviceId)) {
                                        if (sortedIt.hasNext())
                                            otherDevice = sortedIt.next().getKey();
                                        else {
                                            HandshakeService.this.stopSelf();
                                            return;
                                        }
                                    }
                                    // In this branch the service is stopped by handshakeCallback
                                    // once the request finishes, not here.
                                    if (NabuUtility.isNetworkConnected(getApplicationContext())) {
                                        ResetRequests resetRequests = new ResetRequests();
                                        Logger2.logDebug(TAG, "Handshake api called, deviceid1 = " + bandId + " deviceid2 = " + otherDevice.mDeviceId);
                                        Logger2.reportToCrashlytics("Handshake api called, deviceid1 = " + bandId + " deviceid2 = " + otherDevice.mDeviceId);
                                        resetRequests.enqueueHandshake(getApplicationContext(), bandId, otherDevice.mDeviceId, handshakeCallback);
                                    } else {
                                        //cashing handshake as no network is available
                                        String band_id_1 = bandId;
                                        String band_id_2 = otherDevice.mDeviceId;
                                        Logger2.logDebug(TAG, "Cashing pending handshake of following band ids: " + band_id_1 + ", " + band_id_2);

                                        HandShakeModel handShakeModel = new HandShakeModel();
                                        handShakeModel.band_id_1 = band_id_1;
                                        handShakeModel.band_id_2 = band_id_2;

                                        //Get cashed handshakes
                                        ObjectMapper objectMapper = new ObjectMapper();

                                        ArrayList<HandShakeModel> handShakeModels = null;
                                        String handShakeJson = NabuPrefs.getString2(getApplicationContext(), "Hand_SHAKE_LIST");
                                        if(!TextUtils.isEmpty(handShakeJson)){
                                            try {
                                                Logger2.logLongError(TAG, "Pending handshake request:\n" + handShakeJson);
                                                // If parsing fails, the list stays null and is
                                                // replaced below by a new list holding only this
                                                // pair, so the stored text that could not be read is
                                                // overwritten.
                                                handShakeModels = objectMapper.readValue(handShakeJson, objectMapper.getTypeFactory().constructCollectionType(List.class, HandShakeModel.class));
                                            } catch (JsonParseException e) {
                                                e.printStackTrace();
                                            } catch (JsonMappingException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if(handShakeModels == null){
                                            handShakeModels = new ArrayList<>(2);
                                            handShakeModels.add(handShakeModel);
                                        } else {
                                            // A pair the stored list already contains is not added
                                            // a second time.
                                            if(handShakeModels != null && !handShakeModels.contains(handShakeModel)){
                                                handShakeModels.add(handShakeModel);
                                            }
                                        }

                                        // Stays empty when writing fails, and then the stored list
                                        // is left as it was.
                                        String json = "";
                                        try {
                                            json = objectMapper.writeValueAsString(handShakeModels);
                                        } catch (JsonGenerationException e) {
                                            e.printStackTrace();
                                        } catch (JsonMappingException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        if (!TextUtils.isEmpty(json)) {
                                            NabuPrefs.putString(getApplicationContext(), "Hand_SHAKE_LIST", json);

                                            Logger2.logLongError(TAG, "Cash handshake: " + json);
                                            Logger2.reportToCrashlytics("Cash handshake: " + json);
                                        }
                                        stopSelf();
                                    }
                                    // Runs in both the online and the offline branch, after the
                                    // request is queued or the pair is stored.
                                    NabuUtility.sendHiFiveNotification(HandshakeService.this, bandMacAddress);

                                } else HandshakeService.this.stopSelf();
                            } else {
                                Logger2.logLongError(TAG, "No other device found!");
                                HandshakeService.this.stopSelf();
                            }
                        }
                    }, 3000L);

                    scanning = true;
                    // The scan starts after the stop runnable is posted, so it runs for about 3000
                    // ms before the runnable stops it and reads the results.
                    bluetoothAdapter.startLeScan(leScanCallback);
                }
            } else {
                Logger2.logLongError(TAG, "Intent is null");
                stopSelf();
            }
        }
        return super.onStartCommand(workIntent, flags, startId);
    }

    // Orders the devices by ascending value; after the sign flip this puts the strongest signal first.
    private Map<Device, Integer> sortByRssi(Map<Device, Integer> devices) {
        // Maps with zero or one entry are returned as they are; otherwise e.g. {A=70, B=50} comes
        // back as B then A.
        if (devices.size() > 1) {
            List<Map.Entry<Device, Integer>> entries = new LinkedList<>(devices.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<Device, Integer>>() {
                @Override
                public int compare(Map.Entry<Device, Integer> first, Map.Entry<Device, Integer> second) {
                    return first.getValue().compareTo(second.getValue());
                }
            });
            // A LinkedHashMap keeps the sorted order when the caller iterates it.
            devices = new LinkedHashMap<>();
            for (Map.Entry<Device, Integer> entry : entries) {
                devices.put(entry.getKey(), entry.getValue());
            }
        }
        return devices;
    }

    BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {

                    // Only advertisements whose scan record NabuUtility reports as carrying
                    // another band id are recorded.
                    if (NabuUtility.hasOtherBandId(scanRecord)) {
                        Logger2.logInfoWithTag(TAG, "found device " + device.getName() + " " + rssi + " " + device.getAddress());
                        Device scannedDevice = new Device();
                        scannedDevice.mAddress = device.getAddress();
                        String otherBandId = NabuUtility.getOtherBandId(scanRecord);
                        // Each address is kept once, so the first RSSI seen for a device during
                        // the scan is the one used.
                        for (Device device1 : scannedDevices.keySet()) {
                            if (device1.mAddress.equalsIgnoreCase(scannedDevice.mAddress)) {
                                return;
                            }
                        }
                        // Devices whose band id is empty are left out of the results.
                        if (!TextUtils.isEmpty(otherBandId)) {
                            Logger2.logLongError(TAG, "Added to list");
                            scannedDevice.mDeviceId = otherBandId;
                            scannedDevices.put(scannedDevice, rssi);
                        }
                    }
                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Both outcomes are logged, reported, and end the service, which closes the online path
     * started in the scan runnable.
     */
    HandshakeListener handshakeCallback = new HandshakeListener() {
        @Override
        public void onResult(Boolean model) {
            Logger2.logLongError(TAG, "Handshake success: " + Boolean.toString(model));
            Logger2.reportToCrashlytics("Upload Handshake success: " + Boolean.toString(model));
            stopSelf();
        }

        @Override
        public void onError(String message) {
            Logger2.logLongError(TAG, "Handshake Failed: " + message);
            Logger2.reportToCrashlytics("Upload Handshake Failed: " + message);
            stopSelf();
        }
    };
}
