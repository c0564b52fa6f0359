/*
 * Runs the band pairing flow of the setup screen. It starts with a scan fragment, then shows a
 * Bluetooth prompt or the pairing fragment, then a device list, then pairs the chosen band.
 * startPairing queues the device's address and arms a 60-second failure timer on handler2. Otto
 * subscriber events (authentication completed, manufacturing data read, authentication failed)
 * then move the attempt forward or end it. The shared state is device, pairingInProgress and that
 * timer. Success stores the band and starts its settings download and association; failure or
 * cancel queues a disconnect and removes the device. The pairing fragment's views are changed
 * directly from here, so they must exist when these methods run.
 */
package com.tallavik.android.nabuutilitylite;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.tallavik.android.ble.events.app.AuthenticationCompletedEvent;
import com.tallavik.android.ble.events.app.AuthenticationFailedEvent;
import com.tallavik.android.ble.events.app.ManufacturingDataReadCompletedEvent;
import com.tallavik.android.ble.queue.generator.QueueGenerator;
import com.tallavik.android.nabuutility.base.BaseActivity;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.DeviceQueueSender;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.crypto.ScreenTracker;
import com.tallavik.android.nabuutility.crypto.BandPacketFactory;
import com.tallavik.android.nabuutility.storage.NabuPrefs;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.BLEDevice;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutilitylite.bands.DeviceListFragment;
import com.tallavik.android.nabuutilitylite.bands.DeviceScanFragment;
import com.tallavik.android.nabuutilitylite.bands.DeviceSelectListener;
import com.tallavik.android.nabuutilitylite.bands.PairingFragment;
import com.tallavik.android.nabuutilitylite.bands.ScanPromptFragment;
import com.tallavik.android.nabuutilitylite.bands.SetupEventListener;
import com.tallavik.android.nabuutilitylite.bands.SetupNavigator;
import com.tallavik.android.nabuutilitylite.bands.SetupStepListener;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ActivitySetup extends BaseActivity implements SetupNavigator, SetupStepListener,
        SetupEventListener, DeviceSelectListener {
    protected static final String TAG3 = ActivitySetup.class.getSimpleName();
    /**
     * Created in onCreate and used only to post and remove pairFailTask.
     */
    Handler handler2;
    /**
     * Target of the current attempt, set by startPairing; null until then, which the
     * manufacturing-data handler checks before doing anything.
     */
    Device device = null;
    /**
     * True from startPairing until success, failure or cancel; it decides what back and pause do
     * and whether subscriber events are acted on.
     */
    boolean pairingInProgress = false;
    boolean cancelling = false;
    /**
     * 60000 ms, so pairFailTask reports failure 60 seconds after the last startPairing unless
     * something removes it first.
     */
    private long pairTimeoutMs = 60000;

    @Override
    public void onPause() {
        // Leaving mid-pairing goes through onBackPressed, which cancels the attempt when no device
        // list fragment is present instead of leaving it running.
        if (pairingInProgress)
        {
            onBackPressed();
        }
        super.onPause();
    }

    /**
     * Registered only in completePairing and unregistered in onDestroy.
     */
    PairingReceiver bleReceiver = new PairingReceiver(this, (byte) 0);

    /**
     * Posted by startPairing and removed when manufacturing data arrives, authentication fails,
     * the user cancels or the activity stops; if it fires, the failure UI is shown and the device
     * is forgotten.
     */
    Runnable pairFailTask = new Runnable()  {

        @Override
        public void run() {
            Logger2.logError("Pair Fail Task");
            showPairingFailed();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_fragment_holder);
        ScreenTracker.sendScreenView(this, "Pairing Screen");
        if (handler2 == null) {
            handler2 = new Handler();
        }
        // Only on first creation; after recreation the fragment manager restores the fragments, so
        // adding here would create a second scan fragment.
        if (savedInstanceState == null) {
            DeviceScanFragment deviceScanFragment = new DeviceScanFragment();
            deviceScanFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.baseLayout, deviceScanFragment).commit();
        }
        // After 100 ms, emulator mode skips pairing entirely and replaces this screen with the
        // main activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppSingleton.getInstance().isEmulatorMode) {
                    Intent intent = new Intent(ActivitySetup.this, ActivityMain.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 100);
        // SCAN_BANNED stays true for this activity's lifetime and is set back to false in
        // onDestroy.
        NabuPrefs.putBoolean(this, "SCAN_BANNED", true);
    }

    @Override
    public void showScanStep() {
        // Bluetooth off shows the prompt, otherwise the pairing fragment. An instance with the
        // same tag is first removed and the back stack popped once, so repeated calls replace
        // rather than pile up copies.
        if (!BandPacketFactory.getInstance().isBluetoothEnabled(this)) {

            Fragment fragment1 = new ScanPromptFragment();
            final String tag = ScanPromptFragment.class.getCanonicalName();

            Fragment f = getFragmentManager().findFragmentByTag(tag);
            if (f != null) {
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.remove(f);
                trans.commit();
                getFragmentManager().popBackStack();
            }

            FragmentTransaction fragmentTransaction = getFragmentManager()
                    .beginTransaction().replace(R.id.baseLayout, fragment1, fragment1.getClass().getCanonicalName());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } else {

            Fragment fragment1 = new PairingFragment();
            final String tag = PairingFragment.class.getCanonicalName();
            Fragment f = getFragmentManager().findFragmentByTag(tag);
            if (f != null) {
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.remove(f);
                trans.commit();
                getFragmentManager().popBackStack();
            }
            FragmentTransaction fragmentTransaction = getFragmentManager()
                    .beginTransaction().replace(R.id.baseLayout, fragment1, fragment1.getClass().getCanonicalName());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            ((PairingFragment) fragment1).finished = true;

        }
    }

    @Override
    protected void onStop() {
        try {
            // Stops a pending timeout from firing after the screen is no longer visible; any
            // exception is only printed.
            handler2.removeCallbacks(pairFailTask);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        super.onStop();
    }

    @Override
    public void popFragment() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void showDeviceList(List<Device> devices) {
        try {
            setTitle(R.string.bands);
            // The list is stored in AppSingleton before the fragment is built; newInstance takes
            // no arguments.
            AppSingleton.getInstance().setAvailableDeviceList(devices);
            Fragment fragment1 = DeviceListFragment.newInstance();
            final String tag = fragment1.getClass().getCanonicalName();
            FragmentTransaction fragmentTransaction = getFragmentManager()
                    .beginTransaction().replace(R.id.baseLayout, fragment1, tag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bleReceiver);
        NabuPrefs.putBoolean(this, "SCAN_BANNED", false);
        super.onDestroy();
    }

    @Override
    public void onDeviceSelected(Device device) {
        final String tag;
        Fragment fragment;
        setTitle(R.string.app_name);
        // Pops the device list synchronously so the pairing fragment underneath is back in place
        // before its views are updated below.
        getFragmentManager().popBackStackImmediate();
        tag = PairingFragment.class.getCanonicalName();
        fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            PairingFragment pairingFragment = (PairingFragment) fragment;
            pairingFragment.isPairing = true;
            pairingFragment.statusText.setText(R.string.pairing);
            pairingFragment.cancelButton.setVisibility(View.GONE);
            pairingFragment.spinner.setVisibility(View.VISIBLE);
            pairingFragment.retryButton.setVisibility(View.GONE);
            pairingFragment.skipButton.setVisibility(View.GONE);
            // Pairing starts only through the fragment's listener; if it is null, the UI shows the
            // pairing state but no attempt or timer starts.
            if (pairingFragment.listener != null) {
                pairingFragment.listener.startPairing(device);
            }
            pairingFragment.pairingAnimation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startPairing(Device device) {
        pairingInProgress = true;
        this.device = device;
        // The address is queued with a 100 ms delay.
        queueDelayed(device.mAddress, 100);
        // Removing before posting means a retry resets the timer to a full 60 seconds instead of
        // leaving an earlier one pending.
        handler2.removeCallbacks(pairFailTask);
        handler2.postDelayed(pairFailTask, pairTimeoutMs);
    }

    /**
     * Reached from the timer and from mismatched or missing devices in the subscribers; it leaves
     * retry and skip visible. The device field keeps its value after forgetCurrentDevice.
     */
    final void showPairingFailed() {
        PairingFragment fragment1 = (PairingFragment) getFragmentManager().findFragmentByTag(PairingFragment.class.getCanonicalName());
        if (fragment1 != null) {
            fragment1.isPairing = false;
            fragment1.statusText.setText(R.string.pairing_failed);
            fragment1.cancelButton.setVisibility(View.GONE);
            fragment1.pairingAnimation.setVisibility(View.GONE);
            fragment1.spinner.setVisibility(View.GONE);
            fragment1.skipButton.setVisibility(View.VISIBLE);
            fragment1.retryButton.setVisibility(View.VISIBLE);
            fragment1.failureView.setVisibility(View.VISIBLE);
        }
        pairingInProgress = false;
        forgetCurrentDevice();

    }

    private void forgetCurrentDevice() {
        // Does nothing if startPairing has never run.
        if (device != null) {
            queueDisconnect(device.mAddress);
            AppSingleton.getInstance().removeDevice(this, this.device);
        }
    }

    /** Stores the paired band, makes it current and starts its first sync. */
    private void completePairing() {
        // The device ID is copied in by onManufacturingDataReadCompleted, so an empty ID means the
        // band's data never arrived and the attempt counts as failed.
        if (device != null && !TextUtils.isEmpty(device.mDeviceId)) {
            pairingInProgress = false;
            Logger2.log("Pair Success", device.mDeviceId);
            Logger2.reportToCrashlytics("Pair Success " + device.mDeviceId);
            NabuUtility.addPairedDevice(getApplicationContext(), device);
            AppSingleton.getInstance().setCurrentDeviceID(this, device.mDeviceId);
            NabuPrefs.putBoolean(this, "BAND_REMOVED", true);
            IntentFilter filter = new IntentFilter(AppConstants.synapseServiceName);
            // The receiver only starts listening once a band has paired successfully.
            LocalBroadcastManager.getInstance(this).registerReceiver(bleReceiver, filter);
            NabuUtility.downloadSettings(getApplicationContext(), device.mDeviceId);
            NabuUtility.startAssociation(this, device.mDeviceId);
        } else {
            showPairingFailed();
        }
    }

    @Override
    public void openPersonalize() {
        Intent target = new Intent(this, ActivityPersonalize.class);
        startActivity(target);
        finish();
    }

    @Override
    public void onBackPressed() {
        setTitle(R.string.app_name);
        DeviceListFragment deviceListFragment = (DeviceListFragment) getFragmentManager().findFragmentByTag(DeviceListFragment.class.getCanonicalName());
        PairingFragment fragment = (PairingFragment) getFragmentManager().findFragmentByTag(PairingFragment.class.getCanonicalName());
        // With a device list fragment present, back always takes the default action; if the list
        // is visible, the pairing fragment is marked finished first.
        if (deviceListFragment != null) {
            if (deviceListFragment.isVisible()) {
                if (fragment != null)
                    fragment.finished = true;
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        } else {
            // Without a device list, back during an attempt cancels it rather than just popping
            // the fragment.
            if (pairingInProgress) {
                cancelPairing();

            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void cancelPairing() {
        // The flag is cleared first so a queued manufacturing-data runnable, which re-checks it,
        // will not complete pairing after the cancel.
        pairingInProgress = false;
        cancelling = true;
        PairingFragment fragment1 = (PairingFragment) getFragmentManager().findFragmentByTag(PairingFragment.class.getCanonicalName());
        if (fragment1 != null) {
            fragment1.isPairing = false;
            fragment1.statusText.setVisibility(View.VISIBLE);
            fragment1.statusText.setText(R.string.cancel_paring);
            fragment1.spinner.setVisibility(View.GONE);
            fragment1.cancelButton.setVisibility(View.GONE);
            fragment1.skipButton.setVisibility(View.GONE);
        }
        forgetCurrentDevice();
        cancelling = false;
        // The timer is removed before super.onBackPressed so it cannot report failure for an
        // attempt the user has already cancelled.
        handler2.removeCallbacks(pairFailTask);
        super.onBackPressed();
    }

    /*********************************************** PAIRING EVENT SUBSCRIBER ***************************************************/

    @Subscribe
    public void onAuthCompleted(AuthenticationCompletedEvent deviceEvent) {
        Logger2.log(TAG, "onAuthCompleted");
        try {
            // On a matching address, the manufacturer data read is requested next. An event for
            // any other band is treated as a failure and shown on the UI thread.
            if (TextUtils.equals(deviceEvent.getDevice().mAddress, device.mAddress)) {
                String mAddress = deviceEvent.getDevice().mAddress;
                if (!TextUtils.isEmpty(mAddress)) {
                    // The completion of this queue arrives as ManufacturingDataReadCompletedEvent,
                    // handled below.
                    DeviceQueueSender.getInstance().send(this, "EXTRA_DEVICE_QUEUE_ITEM",
                            QueueGenerator.getInstance().getDeviceQueueForManufacturerData(this, mAddress));
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPairingFailed();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void onManufacturingDataReadCompleted(ManufacturingDataReadCompletedEvent deviceEvent) {
        // Events that arrive with no pairing target or no pairing in progress are ignored
        // entirely.
        if (device != null && pairingInProgress) {
            Logger2.log(TAG, "onManufacturingDataReadCompleted");
            BLEDevice bleDevice = deviceEvent.getDevice();
            // Only data from the band being paired counts; a null device or another address ends
            // the attempt as failed.
            if (bleDevice != null && TextUtils.equals(bleDevice.mAddress, device.mAddress)) {
                // The timer is stopped before anything else, so a slow UI-thread handoff cannot
                // also trigger the failure path.
                handler2.removeCallbacks(pairFailTask);
                // These fields are copied onto the stored Device so that completePairing and the
                // stored pairing use the band's real ID, versions and serial number.
                device.mAuthState = bleDevice.mAuthState;
                device.mConnectionState = bleDevice.mConnectionState;
                device.mDeviceId = bleDevice.mDeviceId;
                device.mFirmwareVersion = bleDevice.mFirmwareVersion;
                device.mHardwareVersion = bleDevice.mHardwareVersion;
                device.mModelNumber = bleDevice.mModelNumber;
                device.mSerialNumber = bleDevice.mSerialNumber;
                device.mSKU = bleDevice.mSKU;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because a cancel or failure may run between posting this
                        // runnable and running it.
                        if (pairingInProgress) {
                            completePairing();
                        }
                    }
                });
            } else {
                Logger2.log(TAG, "onAuthCompleted, bleDevice is null");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPairingFailed();
                    }
                });
            }
        }
    }

    @Subscribe
    public void onAuthFailed(AuthenticationFailedEvent deviceEvent) {
        // All of this runs on the UI thread, and the timer is removed even when no attempt is
        // active.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler2.removeCallbacks(pairFailTask);
                // Unlike showPairingFailed, this shows the separate auth-failed view and does not
                // disconnect or remove the device.
                if (pairingInProgress) {
                    pairingInProgress = false;
                    cancelling = true;
                    PairingFragment fragment1 = (PairingFragment) getFragmentManager().findFragmentByTag(PairingFragment.class.getCanonicalName());
                    if (fragment1 != null) {
                        fragment1.isPairing = false;
                        fragment1.finished = false;
                        fragment1.contentView.setVisibility(View.GONE);
                        fragment1.authFailedView.setVisibility(View.VISIBLE);
                        fragment1.titleView.setVisibility(View.GONE);
                        fragment1.pairingAnimation.setVisibility(View.GONE);
                    }
                    cancelling = false;
                }
            }
        });
    }

}
