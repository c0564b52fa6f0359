/*
 * Runs a short Bluetooth LE scan for nearby bands that are not paired with this phone. It records
 * each one as a PulseModel with its RSSI and a timestamp. A delayed task posted on the main looper
 * ends the scan after 5000 ms, appends the results to the JSON list in the PULSE_LIST pref and
 * stops the service. The scanning flag and the scannedPulses set are shared between
 * onStartCommand, the scan callback and that delayed task.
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
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.PulseModel;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.synapsesdk.SynapseSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class PulseService extends Service {

    public static final String TAG = PulseService.class.getSimpleName();

    /**
     * Bound to the main looper, so the scan-ending task runs on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    BluetoothAdapter bluetoothAdapter;
    /**
     * Set just before the scan starts and cleared by the delayed task. While it is true, further
     * start commands return at once without scanning again.
     */
    boolean scanning = false;
    /**
     * Duplicates are dropped according to PulseModel's equals and hashCode. The set is cleared at
     * each new scan.
     */
    Set<PulseModel> scannedPulses = new HashSet<>(2);

    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        if ( scanning )
            return super.onStartCommand(intent, flags, startId);



        if ( !getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger2.logInfoWithTag(TAG, "Bluetooth LE not supported");
            // stopSelf() does not return, so the method returns here.
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        // Scanning only happens while the SynapseSDK reports a logged-in user.
        if (!SynapseSDK.GetInstance().IsLoggedin()) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        if (scannedPulses != null)
            scannedPulses.clear();
        try {

            // The adapter is fetched once and reused on later starts. If fetching throws, it stays
            // null and the check below takes the else branch.
            if (bluetoothAdapter == null ) {

                bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            }

        } catch (Exception x) {
           x.printStackTrace();
           stopSelf();
        }

        // The SCAN_BANNED pref blocks scanning even when the adapter is ready.
        final boolean scanBanned = NabuPrefs.getBoolean2(this, "SCAN_BANNED");
        if ( bluetoothAdapter != null && bluetoothAdapter.isEnabled() && !scanBanned) {

            // Stop the scan after the scan period and cache what was found
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 5000 ms after being posted, which is right after startLeScan is called.
                    scanning = false;
                    try {

                        // Stops the scan with the same callback instance that started it.
                        bluetoothAdapter.stopLeScan(scanCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When nothing was found, PULSE_LIST is left untouched.
                    if ( scannedPulses != null && scannedPulses.size() > 0) {

                        for (PulseModel pm: scannedPulses)
                        {
                            Logger2.logInfoWithTag(TAG,pm.toString());
                        }
                        final PulseService self = PulseService.this;

                        ObjectMapper mapper = new ObjectMapper();

                        Lock lock = new ReentrantLock();
                        lock.lock();

                        List<PulseModel> currentList = null;
                        String currentListJson = NabuPrefs.getString2(self, "PULSE_LIST");
                        if ( !TextUtils.isEmpty(currentListJson)) {

                            try {
                                currentList = mapper.readValue(currentListJson,
                                        mapper.getTypeFactory().constructCollectionType(ArrayList.class, PulseModel.class));
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            } catch (JsonMappingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                               e.printStackTrace();
                            }
                        }

                        // A missing or unparsable stored list is replaced by an empty one, so
                        // earlier entries are dropped when it is written.
                        if (currentList == null ) {
                            currentList = new ArrayList<>(2);
                        }

                        // Results are appended to what is already stored, so the list grows across
                        // scans and is not checked against earlier entries.
                        currentList.addAll(self.scannedPulses);

                        String pulseJson = "";
                        try {
                            pulseJson = mapper.writeValueAsString(currentList);
                        } catch (JsonGenerationException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Written only when serialization produced text. The data is also reported
                        // through Logger2.
                        if ( !TextUtils.isEmpty(pulseJson)) {
                            NabuPrefs.putString(self.getApplicationContext(), "PULSE_LIST", pulseJson);
                            Logger2.logInfoWithTag(TAG, NabuUtility.concatToString("Cache pulse: ", pulseJson));
                            Logger2.reportToCrashlytics(NabuUtility.concatToString("Pulse Service: Cache pulse: ", pulseJson));
                        }

                        lock.unlock();
                        self.stopSelf();
                    } else {
                        stopSelf();
                    }
                }
            }, 5000L);

            // The stop task is posted before the scan starts, so every started scan is ended and
            // cleared by it.
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            // Logs and reports why no scan ran, then stops.
            if ( scanBanned ) {
                Logger2.logInfoWithTag(TAG, "Bluetooth Search is banned.");
                Logger2.reportToCrashlytics("Pulse Service: Bluetooth Search is banned.");
            } else {
                Logger2.logInfoWithTag(TAG, "Bluetooth Adapter is null or not Enabled");
                Logger2.reportToCrashlytics("Pulse Service: Bluetooth Adapter is null or not Enabled");
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called for each advertisement seen during the scan. It ignores paired devices and records
     * that NabuUtility.getOtherBandId cannot identify.
     */
    BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Paired devices are skipped
            String currentAddress = device.getAddress();
            boolean contains = false;
            // The paired list is fetched again for every scan result and matched on mAddress.
            for ( Device d : AppSingleton.getInstance().getPairedDeviceList(PulseService.this))
            {
                if ( d.mAddress.equals(currentAddress))
                {
                    contains = true;
                    break;
                }
            }
            if ( contains )
            {
                return;
            }

            String recognized = NabuUtility.getOtherBandId(scanRecord);
            if (TextUtils.isEmpty(recognized))
                return;

            // Epoch milliseconds; the GMT zone does not change this value.
            long timestamp = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();

            PulseModel pm = new PulseModel(recognized, rssi, timestamp);
            Logger2.logInfoWithTag(TAG, NabuUtility.concatToString("found device ", device.getAddress(), " " + rssi, " ", recognized));


            scannedPulses.add(pm);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
