/*
 * Drives a firmware update for the app's current band, from checking for new firmware through
 * upload over Bluetooth LE and a final version check. onCreate starts a FirmwareChecker whose
 * module callbacks fill the details panel. onAction then saves the file, a USB power check gates
 * the install, and onInstallRequested puts non-Nabu1.0 bands into DFU mode, scans for them and
 * hands the file to DfuService. Three stacked FrameLayouts, each holding one fragment, are shown
 * or hidden to move through these steps. Otto-subscribed BLE events and local DFU broadcasts feed
 * back into the fragments, and the active flag, set by the fragments through setUpdating, decides
 * whether back navigation and version reads are allowed.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.ble.events.app.BluetoothStateChangedEvent;
import com.tallavik.android.ble.events.app.DeviceDisconnectEvent;
import com.tallavik.android.ble.events.app.ManufacturingDataReadCompletedEvent;
import com.tallavik.android.ble.events.app.UsbStatusReceivedEvent;
import com.tallavik.android.ble.queue.generator.QueueGenerator;
import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.network.FileListener;
import com.tallavik.android.nabuutility.network.FirmwareChecker;
import com.tallavik.android.nabuutility.network.ModuleListener;
import com.tallavik.android.nabuutility.services.DfuService;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.xml.models.BandSettingsFactory;
import com.tallavik.android.nabuutility.xml.models.Module;
import com.tallavik.android.nabuutilitylite.bands.FirmwareDetailsFragment;
import com.tallavik.android.nabuutilitylite.bands.FirmwareUpdateFragment;
import com.tallavik.android.nabuutilitylite.bands.FirmwareUpdateListener;
import com.tallavik.android.nabuutilitylite.bands.OnActionListener;
import com.tallavik.android.nabuutilitylite.bands.UsbCheckFragment;
import com.tallavik.android.nabuutilitylite.bands.UsbCheckListener;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import no.nordicsemi.android.c.a.a;

public class ActivityUpdateFirmware extends BaseActivity implements ModuleListener, FileListener, OnActionListener, FirmwareUpdateListener, UsbCheckListener {

    /**
     * MAC address of the band being updated, captured once in onCreate; isDfuDevice compares
     * scanned addresses against it, and checkUsbPowerStatus requires it to be in the connected
     * set.
     */
    private String targetMacAddress = "";

    BluetoothAdapter bluetoothAdapter;
    /**
     * Service UUID the scan callback looks for in advertisement UUID lists; only characters 4 to 7
     * of its string form, the 16-bit short part, are compared.
     */
    UUID dfuServiceUuid = DfuService.DFU_SERVICE_UUID;
    /**
     * Empty until the scan callback accepts a device; once set, later matches are ignored, and
     * startUpload sends this address to the DFU service.
     */
    String dfuDeviceAddress = "";

    static final String TAG = ActivityUpdateFirmware.class.getSimpleName();

    /**
     * Absolute path of the saved firmware file, set by onFileSaved and read by startUpload.
     */
    String firmwarePath;
    /**
     * Set by the post-update version read; decides RESULT_OK versus RESULT_CANCELED when leaving
     * and is passed to the update fragment as checkPending.
     */
    boolean firmwareUpdated = false;
    /**
     * True while the fragments report an update in progress; it blocks back navigation and enables
     * handling of auth and firmware-read events.
     */
    boolean active = false;
    /**
     * Firmware version snapshot taken in onCreate; onFirmwareReadCompleted compares the version
     * read after the upload against it.
     */
    private String firmwareVersion = "";

    ProgressDialog progressDialog = null;
    FirmwareChecker firmwareDownloader = null;
    FrameLayout firstPanel;
    FrameLayout secondPanel;
    FrameLayout thirdPanel;
    /**
     * Last module reported by the checker; onAction passes it to saveFirmware.
     */
    Module latestModule = null;

    /**
     * True for any model number other than Nabu1.0, ignoring case; only then does
     * onInstallRequested send the DFU-mode command before scanning.
     */
    private boolean isNabuX = false;

    /**
     * True only while the LE scan started by onInstallRequested runs, so either the timeout
     * runnable or the scan callback stops the scan, whichever gets there first.
     */
    boolean scanning = false;

    /**
     * Counts reschedules of timeoutTask; because it is static, its value carries over to later
     * instances of this activity in the same process.
     */
    static int retryCount = 0;
    Handler handler = null;

    /**
     * Each fragment lives in one panel: details in frameLayout1, update in frameLayout2 and USB
     * check in frameLayout3; callers null-check them before use.
     */
    FirmwareUpdateFragment updateFragment = null;
    FirmwareDetailsFragment deviceFragment = null;
    UsbCheckFragment progressFragment = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_update_firmware);
        setTitle(R.string.update_firmware);

        // finish() does not return, so onCreate returns right after it when this check fails.
        if (!AppSingleton.getInstance().haveCurrentDevice(getApplicationContext())
                || TextUtils.isEmpty(AppSingleton.getInstance().getCurrentDeviceMacAddress(getApplicationContext()))) {
            Logger2.logLongError(TAG, "Current device is null!");
            finish();
            return;
        }

        this.handler = new Handler();
        // Any model string other than Nabu1.0 is treated as a Nabu X.
        this.isNabuX = !AppSingleton.getInstance().getCurrentDeviceModelNumber(this).equalsIgnoreCase("Nabu1.0");
        targetMacAddress = AppSingleton.getInstance().getCurrentDeviceMacAddress(getApplicationContext());
        this.firmwareVersion = AppSingleton.getInstance().getCurrentDeviceFWVersion(this);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        firstPanel = (FrameLayout) findViewById(R.id.frameLayout1);
        secondPanel = (FrameLayout) findViewById(R.id.frameLayout2);
        thirdPanel = (FrameLayout) findViewById(R.id.frameLayout3);

        // After recreation the fragment manager has already restored the fragments into their
        // containers, so they are looked up instead of added again, which would stack duplicates.
        if (savedInstanceState != null) {
            deviceFragment = (FirmwareDetailsFragment) getFragmentManager().findFragmentById(R.id.frameLayout1);
            updateFragment = (FirmwareUpdateFragment) getFragmentManager().findFragmentById(R.id.frameLayout2);
            progressFragment = (UsbCheckFragment) getFragmentManager().findFragmentById(R.id.frameLayout3);
        } else {
            deviceFragment = new FirmwareDetailsFragment();
            // The launching intent's extras become the details fragment's arguments.
            deviceFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.frameLayout1, deviceFragment).commit();

            updateFragment = new FirmwareUpdateFragment();
            getFragmentManager().beginTransaction().add(R.id.frameLayout2, updateFragment).commit();

            progressFragment = new UsbCheckFragment();
            getFragmentManager().beginTransaction().add(R.id.frameLayout3,progressFragment).commit();
        }

        // Cancelling the progress dialog while the firmware info downloads ends the activity.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.download_fw_info));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        progressDialog.show();
        // The checker reports back through onModuleFound, onModuleSaved or onError2 on this
        // activity, which is both its module and its file listener.
        firmwareDownloader = new FirmwareChecker(this, this, AppSingleton.getInstance().getCurrentDeviceFWVersion(this));
        firmwareDownloader.checkFirmware(AppSingleton.getInstance().getCurrentDevice(this));
        // SCAN_BANNED stays true for the life of the activity and is cleared in onDestroy.
        NabuPrefs.putBoolean(this, "SCAN_BANNED", true);
    }

    /**************************************************
     * Start of implementation of module listener
     **************************************************/
    @Override
    public void onModuleFound(final Module module) {
        // Called when newer firmware is available: it stores the module for onAction and shows the
        // details panel with its info, with UI changes going through runOnUiThread so they run on
        // the main thread whatever thread calls back.
        latestModule = module;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                firstPanel.setVisibility(View.VISIBLE);
                secondPanel.setVisibility(View.GONE);
                progressDialog.dismiss();
                if (deviceFragment != null)
                    deviceFragment.setAvailableFirmwareInfo(module);
                Logger2.logLongError(TAG, "New firmware Available");
            }
        });
    }

    @Override
    public void onModuleSaved(final Module module) {
        // Same panel switch as onModuleFound, but the details fragment shows that no update is
        // needed.
        latestModule = module;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                firstPanel.setVisibility(View.VISIBLE);
                secondPanel.setVisibility(View.GONE);
                progressDialog.dismiss();
                if (deviceFragment != null)
                    deviceFragment.showNoUpdateInfo();
            }
        });
    }

    @Override
    public void onError2(String message) {
        // A failed firmware check ends the activity after showing the message.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
        finish();
    }
    /**************************************************
     * End of implementation of module listener
     **************************************************/

    /**************************************************
     * Start of implementation of Action listener
     **************************************************/
    // Actions

    @Override
    public void onAction() {
        // Moves from the details panel to the update panel, then saves the stored module 200 ms
        // later; the saved file arrives in onFileSaved.
        firstPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.VISIBLE);
        //Save the firmware
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                firmwareDownloader.saveFirmware(latestModule, ActivityUpdateFirmware.this);
            }
        }, 200);
    }
    @Override
    public void onFileSaved(final File file) {
        firmwarePath = file.getAbsolutePath();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A saved regular file opens the USB check panel; otherwise the update fragment
                // reports that the file was not found.
                if (file != null && file.isFile()) {
                    if(progressFragment!=null){
                        secondPanel.setVisibility(View.GONE);
                        thirdPanel.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(updateFragment!=null)
                        updateFragment.showStatusMessage(getResources().getString(R.string.file_was_not_found));
                }
            }
        });
    }

    @Override
    public void onError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These errors are shown as a status line in the update fragment rather than
                // ending the activity.
                if(updateFragment!=null)
                    updateFragment.showStatusMessage(message);
            }
        });
    }

    @Override
    public void onInstallRequested() {
        // Timing from the moment of the call: the DFU-mode command is queued at once for a Nabu X,
        // the band is dropped from the connected set and disconnected at 2 s, and the scan starts
        // at 5 s and stops at 7.5 s if nothing matched. A Nabu1.0 skips the command and only gets
        // the scan.
        if (isNabuX) {
            if(AppSingleton.getInstance().haveCurrentDevice(getApplicationContext())) {
                final String macAddress = AppSingleton.getInstance().getCurrentDeviceMacAddress(getApplicationContext());
                if(!TextUtils.isEmpty(macAddress)) {
                    DeviceQueueSender.getInstance().startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM",
                            QueueGenerator.getInstance().getDeviceQueueForWriteDFUMode(this, macAddress));
                }
                // The address leaves the connected set before the disconnect is queued; this
                // delayed step runs even when the MAC was empty, since only the queue command
                // checks it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppSingleton.getInstance().getConnectedDevice().remove(AppSingleton.getInstance().getCurrentDeviceMacAddress(ActivityUpdateFirmware.this));

                        queueDisconnect(macAddress);
                    }
                }, 2000);
            }else {
                Logger2.logLongError(TAG,"Current Device is null");
            }
        }
        Logger2.logLongError(TAG, "Looking for DFU Mode device");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The scan callback may find the device before the 2.5 s window ends; it clears
                // scanning itself, so the check below then does nothing.
                bluetoothAdapter.startLeScan(scanCallback);
                scanning = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scanning) {
                            bluetoothAdapter.stopLeScan(scanCallback);
                            scanning = false;
                            // An empty address means no advertiser matched, so the install UI
                            // returns to idle and the user is told no DFU-mode device was found.
                            if (TextUtils.isEmpty(dfuDeviceAddress)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(updateFragment!=null)
                                            updateFragment.showIdleState();
                                        Toast.makeText(ActivityUpdateFirmware.this, ActivityUpdateFirmware.this.getResources().getString(R.string.no_device_found_is_dfu_mode), Toast.LENGTH_LONG).show();
                                    }
                                });

                            }
                        }
                    }
                }, 2500);
            }
        }, 5000);
    }

    @Override
    public void onOkClicked() {
        // The OK button goes through onBackPressed, so it is ignored while an update is active.
        onBackPressed();
    }
    @Override
    public void setUpdating(boolean active) {
        // Set by the update fragment; see the active field for what it gates.
        this.active = active;
    }

    /**************************************************
     * End of implementation of Action listener
     **************************************************/


    /**************************************************
     * Start of implementation of BLE listener
     **************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home button acts like back, including its active-update guard.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onDeviceDisconnected(DeviceDisconnectEvent disconnectEvent) {
        // Any disconnect clears that address's cached battery text, not just the current band's;
        // only the connection indicator depends on the details fragment.
        AppSingleton.getInstance().getBatteryMap().put(disconnectEvent.getAddress(), "");
        if(deviceFragment != null)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceFragment.setConnectionStatus(false);
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        final String macAddress = AppSingleton.getInstance().getCurrentDeviceMacAddress(getApplicationContext());
        // Coming back while an update is active and the band is connected triggers a fresh
        // firmware version read, which ends in onFirmwareReadCompleted.
        if (!TextUtils.isEmpty(macAddress)
                && active && AppSingleton.getInstance().getConnectedDevice().contains(macAddress)) {
            queueReadFirmwareVersion(macAddress);
        }
    }

    @Subscribe
    public void onAuthCompleted(final AuthenticationCompletedEvent authenticationCompletedEvent) {
        Logger2.logLongError(TAG, "Authentication Success.");
        // Events for other bands are ignored. For the current band the connection indicator always
        // turns on, while onAuthenticationCompleted and a version read happen only during an
        // active update.
        final String macAddress = authenticationCompletedEvent.getDevice().mAddress;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppSingleton.getInstance().haveCurrentDevice(getApplicationContext())
                            && TextUtils.equals(AppSingleton.getInstance().getCurrentDeviceMacAddress(getApplicationContext()), macAddress)) {
                        if (active) {
                            onAuthenticationCompleted(authenticationCompletedEvent);
                            queueReadFirmwareVersion(macAddress);
                        }
                        if (deviceFragment != null) {
                            deviceFragment.setConnectionStatus(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Subscribe
    public void onFirmwareReadCompleted(ManufacturingDataReadCompletedEvent manufacturingDataReadCompletedEvent) {
        // Reads arriving while no update is active are only logged.
        if (active) {
            final String macAddress = manufacturingDataReadCompletedEvent.getDevice().mAddress;

            Logger2.logLongError(TAG, "onFirmwareReadCompleted");

            if (AppSingleton.getInstance().haveCurrentDevice(getApplicationContext()) && AppSingleton.getInstance().getCurrentDeviceMacAddress(getApplicationContext()).equals(macAddress)) {
                final String fwVersion = manufacturingDataReadCompletedEvent.getDevice().mFirmwareVersion;

                // Example: with 1.2 stored in onCreate, a read of 1.2 leaves firmwareUpdated
                // false, while a read of 1.3 sets it true, stores 1.3 as the device version and
                // saves the paired devices.
                if (firmwareVersion.equalsIgnoreCase(fwVersion)) {
                    Logger2.logLongError(TAG, "Version was not updated");
                    ActivityUpdateFirmware.this.firmwareUpdated = false;
                } else {
                    Logger2.logLongError(TAG, "Version was updated");
                    ActivityUpdateFirmware.this.firmwareUpdated = true;
                    AppSingleton.getInstance().setCurrentDeviceFWVersion(this, fwVersion);
                    AppSingleton.getInstance().savePairedDevices(this);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (updateFragment != null) {
                            updateFragment.checkPending = firmwareUpdated;
                            updateFragment.showUpToDateState();
                        }
                    }
                });
            }
        } else {
            Logger2.logLongError(TAG, "Firmware version read was unsuccessful");
        }
    }

    @Override
    public void onUploadFinished() {
            // Schedules timeoutTask 15 s later to reconnect the band if it has not reappeared
            // after the upload.
            handler.postDelayed(timeoutTask, 15000);
    }

    @Override
    public void onBackPressed() {
        // While active, back does nothing, so the update cannot be left from here; otherwise the
        // result tells the caller whether the version changed.
        if (!active) {
            if (firmwareUpdated) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    public void showFirstPanel() {
        // Returns from the USB check panel to the details panel.
        firstPanel.setVisibility(View.VISIBLE);
        thirdPanel.setVisibility(View.GONE);
    }

    @Override
    public void checkUsbPowerStatus() {
        // The USB power request is sent only to a connected band; the reply comes back as
        // UsbStatusReceivedEvent.
        if (AppSingleton.getInstance().getConnectedDevice().contains(targetMacAddress)) {
            applySettings(AppSingleton.getInstance().getCurrentDevice(this), BandSettingsFactory.SettingType.USB_POWER_STATUS);

        }else
        {
            Toast.makeText(this,R.string.device_is_disconnected,Toast.LENGTH_SHORT).show();
        }
    }
    @Subscribe
    public void onBluetoothStateChanged(final BluetoothStateChangedEvent bluetoothStateChangedEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deviceFragment != null) {
                    // Adapter states other than on and off, such as turning on, leave the
                    // indicator unchanged.
                    if (bluetoothStateChangedEvent.getState() == BluetoothAdapter.STATE_ON) {
                        deviceFragment.setConnectionStatus(true);
                    } else if (bluetoothStateChangedEvent.getState() == BluetoothAdapter.STATE_OFF) {
                        deviceFragment.setConnectionStatus(false);
                    }
                }
            }
        });
    }
    @Subscribe
    public void onUSBStatusReceivedCheckEvent(UsbStatusReceivedEvent usbStatusReceivedEvent) {
        boolean status = usbStatusReceivedEvent.isConnected();
        // Replies only matter while the USB check panel is shown. A powered USB port moves on to
        // the update panel and prepares the install; otherwise the user is asked to connect one.
        if (thirdPanel.getVisibility() == View.VISIBLE) {
            if (status) {
                secondPanel.setVisibility(View.VISIBLE);
                thirdPanel.setVisibility(View.GONE);
                if(updateFragment!=null)
                    updateFragment.prepareInstall();
            } else {
                Toast.makeText(ActivityUpdateFirmware.this, R.string.please_connect_your_nabu_x_to_a_powered_usb_port, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**************************************************
     * End of implementation of BLE listener
     **************************************************/

    BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Parses the advertisement as a run of length, type and data structures, and accepts a
            // device only if it has discoverable flags, lists the DFU service UUID and passes
            // isDfuDevice.
            try {
                if(device == null)
                    return;
                String serviceUuid = null;
                boolean containsUUID = false;
                if (dfuServiceUuid != null)
                    serviceUuid = dfuServiceUuid.toString();
                // Without a service UUID to look for, any device qualifies
                if (serviceUuid == null)
                    containsUUID = true;
                if (scanRecord != null) {
                    int packetLengthIndex = 0;
                    boolean isFlagService = false;

                    // Example: for bytes 02 01 06 03 03 followed by two UUID bytes, the first
                    // structure has length 2 and type 01 (flags, and 06 & 03 is nonzero). The next
                    // starts at index 3 with length 3 and type 03, and its loop checks one 16-bit
                    // UUID at index 5, since 5 < 4 + 3 - 1.
                    while (packetLengthIndex < scanRecord.length) {
                        int packetLength = scanRecord[packetLengthIndex];
                        // Under the BLE advertising format, a zero length marks the end of
                        // significant data, so the rest of the record is padding.
                        if (packetLength == 0) {
                            break;
                        }
                        int packetTypeIndex = packetLengthIndex + 1;
                        byte packetType = scanRecord[packetTypeIndex];
                        if (serviceUuid != null) {
                            switch (packetType) {
                                // Types 02 and 03 are incomplete and complete lists of 16-bit
                                // UUIDs, stepped two bytes at a time.
                                case 0x02:
                                case 0x03:
                                    int currentPos = packetTypeIndex + 1;
                                    String uuid16;
                                    while (currentPos < (packetTypeIndex + packetLength - 1)) {
                                        if (!containsUUID) {
                                            uuid16 = Integer.toHexString(a.a(scanRecord, currentPos));
                                            if (uuid16.equals(serviceUuid.substring(4, 8))) {
                                                containsUUID = true;
                                            }
                                        }
                                        currentPos += 2;
                                    }
                                    break;
                                // Types 04 and 05 list 32-bit UUIDs, stepped four bytes at a time.
                                case 0x04:
                                case 0x05:
                                    currentPos = packetTypeIndex + 1;
                                    while (currentPos < (packetTypeIndex + packetLength - 1)) {
                                        if (!containsUUID) {
                                            uuid16 = Integer.toHexString(a.a(scanRecord, currentPos + 4 - 4));
                                            if (uuid16.equals(serviceUuid.substring(4, 8))) {
                                                containsUUID = true;
                                            }
                                        }
                                        currentPos += 4;
                                    }
                                    break;
                                // Types 06 and 07 list 128-bit UUIDs of 16 bytes each; the value
                                // compared is read starting 12 bytes into each entry.
                                case 0x06:
                                case 0x07:
                                    currentPos = packetTypeIndex + 1;
                                    while (currentPos < (packetTypeIndex + packetLength - 1)) {
                                        if (!containsUUID) {
                                            uuid16 = Integer.toHexString(a.a(scanRecord, currentPos + 16 - 4));
                                            if (uuid16.equals(serviceUuid.substring(4, 8))) {
                                                containsUUID = true;
                                            }
                                        }
                                        currentPos += 16;
                                    }
                                    break;
                            }
                        }
                        // Type 01 is the flags structure; either of its two low bits marks the
                        // device as limited or general discoverable.
                        if (packetType == 1){
                            isFlagService = (scanRecord[packetTypeIndex + 1] & 0x03) > 0;
                        }
                        // Skips past this structure's type and data bytes to the next length byte.
                        packetLengthIndex = packetTypeIndex + packetLength;
                        if (packetLengthIndex >= scanRecord.length) {
                            break;
                        }
                    }
                    if(isFlagService && containsUUID)
                    {

                        //This is what we're looking for
                        if (TextUtils.isEmpty(dfuDeviceAddress) && isDfuDevice(device)) {
                            // The first match stops the scan and starts the upload half a second
                            // later.
                            dfuDeviceAddress = device.getAddress();
                            Logger2.logLongError(TAG, "device is found in DFU Mode, Mac Address is " + device.getAddress());
                            bluetoothAdapter.stopLeScan(scanCallback);
                            scanning = false;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startUpload();
                                }
                            }, 500);
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed records, such as a length running past the end of the array, end up
                // here and the device is skipped.
                Logger2.logLongError(TAG, "Invalid data in Advertisement packet " + e.toString());
            }
        }
    };
    /**
     * Treats a scanned device as the band in DFU mode when its first or last address byte is
     * exactly one below the target's, with FF counted as -1 so it sits just below 00. Example: a
     * target ending 10 matches a device ending 0F, and a target ending 00 matches one ending FF. A
     * non-hex octet makes it return false.
     */
    protected final boolean isDfuDevice(BluetoothDevice device){
        boolean isDfuDevice = false;
        try {
            String macAddress = device.getAddress();
            if (!TextUtils.isEmpty(macAddress) && macAddress.contains(":")) {
                String[] firstSplit = macAddress.split(":");
                String macAddrStart = firstSplit[0];
                String macAddrEnd = firstSplit[firstSplit.length - 1];
                long dataStart = Long.parseLong(macAddrStart, 16);
                long dataEnd = Long.parseLong(macAddrEnd, 16);
                //Mac Address ends with FF so, Doing this
                if (dataStart == 255)
                    dataStart = -1;
                if (dataEnd == 255)
                    dataEnd = -1;
                Logger2.logLongError(TAG,NabuUtility.concatToString("Found Mac Address: ", macAddress, " Start: " , macAddrStart, " End: ", macAddrEnd));
                if (!TextUtils.isEmpty(targetMacAddress) && targetMacAddress.contains(":")) {
                    String[] firstSplitDev = targetMacAddress.split(":");
                    String macAddrStartDev = firstSplitDev[0];
                    String macAddrEndDev = firstSplitDev[firstSplitDev.length - 1];
                    long dataStartDev = Long.parseLong(macAddrStartDev, 16);
                    long dataEndDev = Long.parseLong(macAddrEndDev, 16);
                    Logger2.logLongError(TAG, NabuUtility.concatToString("Target Mac Address: ", targetMacAddress, " Start: ", macAddrStartDev, " End: ", macAddrEndDev));
                    // A match on either end byte is enough; the middle bytes are never compared.
                    if (dataStartDev - dataStart == 1 || dataEndDev - dataEnd == 1) {
                        //This is the Mac Address we are looking for
                        isDfuDevice = true;
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            isDfuDevice = false;
        }
        return isDfuDevice;
    }

    /**
     * Runs 15 s after onUploadFinished; if the current band is still missing from the connected
     * set, it queues a reconnect. Starting from retryCount 0, it reschedules itself at 0 and 1 but
     * not at 2, so there are at most three attempts in all.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                String macAddress = AppSingleton.getInstance().getCurrentDeviceMacAddress(getApplicationContext());

                if (!TextUtils.isEmpty(macAddress) && !AppSingleton.getInstance().getConnectedDevice().contains(macAddress)) {
                    queueDelayedForDevice(AppSingleton.getInstance().getCurrentDevice(getApplicationContext()));

                    if (retryCount < 2) {
                        retryCount++;
                        onUploadFinished();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private void startUpload(){
        // Starts the DFU service that uploads the saved firmware to the device
        final Intent service = new Intent(this, DfuService.class);
        // The address found by the scan is uppercased with a fixed locale so the result does not
        // depend on the device's default locale; the file path is the one stored by onFileSaved.
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", dfuDeviceAddress.toUpperCase(Locale.ENGLISH));
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME","");
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", firmwarePath);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
        startService(service);
        Logger2.logLongError(TAG, "Start Upload FW Service");
        // The update panel is shown again in its in-progress view; progress then arrives through
        // progressReceiver.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                secondPanel.setVisibility(View.VISIBLE);
                if (updateFragment != null) {
                    Logger2.logError("On Upload FW in Progress");
                    updateFragment.showUpdateState();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Registered before super.onStart, these receive the DFU service's local progress and
        // error broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS"));
        LocalBroadcastManager.getInstance(this).registerReceiver(errorReceiver, new IntentFilter("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR"));
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The receivers registered in onStart are removed only here, and the pending timeoutTask
        // is cancelled so it cannot run after the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(errorReceiver);
        NabuPrefs.putBoolean(this, "SCAN_BANNED", false);
        try {
            handler.removeCallbacks(timeoutTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            // Progress values arrive in the EXTRA_DATA extra; broadcasts without it are ignored.
            if (bundle.containsKey("no.nordicsemi.android.dfu.extra.EXTRA_DATA")) {
                final int progress = bundle.getInt("no.nordicsemi.android.dfu.extra.EXTRA_DATA");
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        if (updateFragment != null)
                            updateFragment.showProgress(progress);
                    }
                });
            }
        }
    };

    public BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            if (bundle.containsKey("no.nordicsemi.android.dfu.extra.EXTRA_DATA")) {
                // Error codes use the same EXTRA_DATA key and are handed to the same showProgress
                // call, then logged.
                final int errorCode = bundle.getInt("no.nordicsemi.android.dfu.extra.EXTRA_DATA");
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        if (updateFragment != null) {
                            updateFragment.showProgress(errorCode);
                            Logger2.logLongError(TAG, "Error: " + errorCode);
                        }
                    }
                });
            }
        }
    };
}
