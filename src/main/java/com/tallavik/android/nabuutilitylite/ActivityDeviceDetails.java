/*
 * Shows the details of the current paired band by hosting a DeviceDetailFragment and serving as
 * its callbacks for unpairing, firmware update, battery reads, reset and fitness-tracking writes.
 * Bluetooth work is not done here; it is queued through helper calls, and the results come back
 * later as Otto bus events. The bus handlers push their updates into the fragment on the UI
 * thread. onResume starts a delayed check that either reads from a band that is already connected
 * or queues work for the current device.
 */
package com.tallavik.android.nabuutilitylite;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.ble.events.app.BatteryReadCompletedEvent;
import com.tallavik.android.ble.events.app.BluetoothStateChangedEvent;
import com.tallavik.android.ble.events.app.DeviceDisconnectEvent;
import com.tallavik.android.ble.events.app.ManufacturingDataReadCompletedEvent;
import com.tallavik.android.ble.queue.generator.QueueGenerator;
import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutilitylite.bands.DeviceDetailCallbacks;
import com.tallavik.android.nabuutilitylite.bands.DeviceDetailFragment;
import com.squareup.otto.Subscribe;

public class ActivityDeviceDetails extends BaseActivity implements DeviceDetailCallbacks {
    static final String TAG = ActivityDeviceDetails.class.getSimpleName();

    ProgressBar progressBar;
    DeviceDetailFragment detailsFragment;
    /**
     * True only between onResume and onPause, and read only by the firmware handler, so a firmware
     * read that finishes while the screen is paused does not change the stored version.
     */
    boolean isResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_fragment_holder);
        setTitle(R.string.device_details);
        progressBar = (ProgressBar) findViewById(R.id.pgBar);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up here instead of adding a second copy on top of it.
        if (savedInstanceState != null) {
            detailsFragment = (DeviceDetailFragment) getFragmentManager().findFragmentById(R.id.baseLayout);
        }
        if (detailsFragment == null) {
            detailsFragment = new  DeviceDetailFragment();
            // The launching intent's extras become the fragment's arguments unchanged.
            detailsFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.baseLayout, detailsFragment).commit();
        }

    }
    @Override
    public final void unpairDevice(final Device unpairDevice) {
        // With a null device nothing is queued, no stored state changes and the activity stays
        // open.
        if (unpairDevice == null) {
            Logger2.logLongError(TAG, "Unpair device is NULL");
            return;
        }
        queueResetDevice(unpairDevice.mAddress);
        // The disconnect is posted 300 ms after the reset is queued, so the two requests go out in
        // that order; the no-argument Handler runs the runnable on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                queueDisconnect(unpairDevice.mAddress);
            }
        }, 300);

        NabuUtility.cancelNotifications(this, AppSingleton.getInstance().getCurrentDeviceMacAddress(this));
        // The band is removed from the stored devices and from the connected set, and the
        // BAND_REMOVED flag is saved, before the activity finishes.
        AppSingleton.getInstance().removeDevice(this, unpairDevice);
        AppSingleton.getInstance().getConnectedDevice().remove(unpairDevice.mAddress);
        NabuPrefs.putBoolean(this, "BAND_REMOVED", true);
        NabuUtility.stopAssociation(this, unpairDevice.mDeviceId);
        finish();
    }
    @Override
    public final void startFirmwareUpdate() {
        // 1102 is the request code of the firmware update screen
        startActivityForResult(new Intent(this, ActivityUpdateFirmware.class), 1102);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1102 matches the request code used in startFirmwareUpdate; the result code is ignored,
        // so firmware info reloads whether the update screen succeeded or was cancelled.
        if (requestCode == 1102 && detailsFragment != null) {

            detailsFragment.reloadFirmwareInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // The check runs one second after resuming, and the runnable does not look at isResumed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String getCurrentDeviceMacAddress = AppSingleton.getInstance().getCurrentDeviceMacAddress(getApplicationContext());
                    if (!TextUtils.isEmpty(getCurrentDeviceMacAddress)) {
                        // If the current band's address is already in the connected set, battery
                        // and firmware are read straight away; otherwise queueDelayedForDevice is
                        // given the current Device. An empty address only logs an error.
                        if (AppSingleton.getInstance().getConnectedDevice().contains(getCurrentDeviceMacAddress)) {
                            onDeviceConnected(getCurrentDeviceMacAddress);
                            return;
                        }
                        Device mCurrentDevice = AppSingleton.getInstance().getCurrentDevice(getApplicationContext());
                        queueDelayedForDevice(mCurrentDevice);
                        return;
                    }
                    Logger2.logLongError(TAG, "Current device is null");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

    }
    @Override
    public final void onFitnessTrackingChanged(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            BandSettings bandSettings = NabuUtility.loadBandSettingsForDevice(this, AppSingleton.getInstance().getDeviceId(this, mac));

            if (bandSettings != null) {
                // The return value is discarded; the queue built for the band's tracking settings
                // is handed to startBleEventService under the EXTRA_DEVICE_QUEUE_ITEM key.
                DeviceQueueSender.getInstance();

                DeviceQueueSender.startBleEventService(this, "EXTRA_DEVICE_QUEUE_ITEM",
                        QueueGenerator.getInstance().getDeviceQueueForWriteDataTracking(this, bandSettings, mac));
            }
        }
    }
    @Override
    public void onPause() {
        isResumed = false;
        super.onPause();
    }

    /**
     * The current band is connected and authenticated: its battery level and firmware version are
     * read again, and the answers come back as bus events.
     */
    final void onDeviceConnected(String macAddress) {
        queueReadBatteryLevel(macAddress);
        queueReadFirmwareVersion(macAddress);
    }

    @Override
    public final void requestBatteryLevel(String macAddress) {
        queueReadBatteryLevel(macAddress);
    }

    @Override
    public final void resetDevice() {
        queueResetDevice(AppSingleton.getInstance().getCurrentDeviceMacAddress(this));
    }
    @Subscribe
    public void onDevicecDisconnected(DeviceDisconnectEvent deviceDisconnectEvent) {
        // On disconnect, the battery entry for that address is replaced with an empty string
        // rather than removed.
        AppSingleton.getInstance().getBatteryMap().put(deviceDisconnectEvent.getAddress(), "");
        if (detailsFragment != null) {
            // Otto runs handlers on the thread that posted the event, so fragment updates are
            // moved to the UI thread.
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    detailsFragment.updateConnectionState(false);
                }
            });
        }
    }
    @Subscribe
    public void onFirmwareReadCompleted(final ManufacturingDataReadCompletedEvent manufacturingDataReadCompletedEvent) {

        Logger2.logLongError(TAG, "onFirmwareReadCompleted");

        // The version is saved only when every check passes: the screen is resumed, a current
        // device exists, the event is for that device's address, the new version is non-empty, and
        // it differs from the stored version ignoring case. For example, stored "1.2a" and read
        // "1.2A" leaves everything as it is.
        if (isResumed && AppSingleton.getInstance().haveCurrentDevice(this.getApplicationContext()) && AppSingleton.getInstance().getCurrentDeviceMacAddress(this.getApplicationContext()).equals(manufacturingDataReadCompletedEvent.getDevice().mAddress) && !TextUtils.isEmpty(manufacturingDataReadCompletedEvent.getDevice().mFirmwareVersion) && !AppSingleton.getInstance().getCurrentDeviceFWVersion(this.getApplicationContext()).equalsIgnoreCase(manufacturingDataReadCompletedEvent.getDevice().mFirmwareVersion)) {
            Logger2.logLongError(TAG, "Update FW Version " + manufacturingDataReadCompletedEvent.getDevice().mFirmwareVersion);
            AppSingleton.getInstance().setCurrentDeviceFWVersion(this.getApplicationContext(), manufacturingDataReadCompletedEvent.getDevice().mFirmwareVersion);
            // The new version is persisted with the paired devices before the fragment reloads its
            // firmware info.
            AppSingleton.getInstance().savePairedDevices(this);
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (detailsFragment != null) {
                        detailsFragment.reloadFirmwareInfo();
                    }
                }
            });
        }
    }
    @Subscribe
    public void onAuthCompleted(final AuthenticationCompletedEvent authenticationCompletedEvent) {
        Logger2.logLongError(TAG, "Authentication Success.");
        final String currentDeviceMacAddress = AppSingleton.getInstance().getCurrentDeviceMacAddress(this.getApplicationContext());
        final String deviceMacAddress = authenticationCompletedEvent.getDevice().mAddress;
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The base activity's authentication handling runs for every device, but the
                // connection state and the battery and firmware reads happen only when the event's
                // address equals the current device's address.
                onAuthenticationCompleted(authenticationCompletedEvent);
                    if (TextUtils.equals(currentDeviceMacAddress, deviceMacAddress)) {
                        if (detailsFragment != null) {
                            detailsFragment.updateConnectionState(true);
                        }
                        onDeviceConnected(currentDeviceMacAddress);
                    }
            }
        });
    }
    @Subscribe
    public void onBatteryStatusChanged(final BatteryReadCompletedEvent batteryReadCompletedEvent) {
        if (detailsFragment != null) {
            this.runOnUiThread(new Runnable() {
                public final void run() {
                    // The fragment is refreshed only while it is still attached to an activity.
                    DeviceDetailFragment temp = detailsFragment;
                    if (temp.getActivity() != null)
                        temp.refreshDeviceInfo();
                }
            });
        }
    }
    @Subscribe
    public void onBluetoothStateChanged(final BluetoothStateChangedEvent bleStateChangeData) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (detailsFragment != null) {
                    // Only STATE_ON and STATE_OFF change the shown state; transitional adapter
                    // states leave it as it is.
                    if (bleStateChangeData.getState() == BluetoothAdapter.STATE_ON) {
                        detailsFragment.updateConnectionState(true);
                    } else if (bleStateChangeData.getState() == BluetoothAdapter.STATE_OFF) {
                        detailsFragment.updateConnectionState(false);
                    }
                }
            }
        });
    }
}
