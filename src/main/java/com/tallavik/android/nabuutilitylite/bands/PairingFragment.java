/*
 * Scans over Bluetooth LE for unpaired bands for one fixed window. startScan resets the views,
 * checks the adapter, sets scanning, posts scanEndTask and starts the scan. scanCallback filters
 * each advertisement and posts the rest to handler. handler also runs the timeout, so foundDevices
 * and scanning are changed on one thread. When the window ends, scanEndTask either shows the
 * failure views or passes a copy of the list to the host. onPause and onResume use finished to
 * restart a scan that was cut short.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutilitylite.ActivityMain;
import com.tallavik.android.nabuutilitylite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for bands that are not paired yet and hands them to the device list; the setup activity
 * then drives the pairing shown here. finished set means a fresh scan runs when the fragment is
 * shown again.
 */
public final class PairingFragment extends Fragment
{
    /**
     * Tag for the Logger2 messages of this class.
     */
    static final String TAG = PairingFragment.class.getSimpleName();
    /**
     * One scan window. Every advertisement seen in it adds or refreshes one band.
     */
    static final long SCAN_PERIOD_MS = 5000;

    /**
     * onResume reads this together with isPairing. When both allow it, onResume clears it and
     * scans again.
     */
    public boolean finished = false;
    /**
     * While true, onResume starts no new scan, even if finished is set.
     */
    public boolean isPairing = false;

    /**
     * Set in onAttach and cleared in onDetach, which is why the click handlers check it for null.
     */
    public SetupStepListener listener;
    SetupEventListener eventListener;

    public TextView statusText;
    public View cancelButton;
    public View spinner;
    public View retryButton;
    public View skipButton;
    public View pairingAnimation;
    public View failureView;
    public View contentView;
    public View authFailedView;
    public View titleView;
    View authRetryButton;

    /**
     * Bound to the looper of the thread that creates the fragment. The timeout and all scan
     * results run on it.
     */
    final Handler handler = new Handler();
    BluetoothAdapter bluetoothAdapter;
    boolean scanning = false;
    /**
     * Cleared at each scan start. Repeat sightings replace their earlier entry instead of being
     * added again.
     */
    final List<Device> foundDevices = new ArrayList<Device>();

    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the activity lacks either interface.
        listener = (SetupStepListener) activity;
        eventListener = (SetupEventListener) activity;
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        listener = null;
        eventListener = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.f_pairing, container, false);
        titleView = v.findViewById(R.id.tvTitle);
        contentView = v.findViewById(R.id.llContent);
        statusText = (TextView) v.findViewById(R.id.tvStatus);
        spinner = v.findViewById(R.id.pgBar);
        pairingAnimation = v.findViewById(R.id.imgPairing);
        failureView = v.findViewById(R.id.tvErrorMessage);
        cancelButton = v.findViewById(R.id.btnCancel);
        retryButton = v.findViewById(R.id.btnRetry);
        skipButton = v.findViewById(R.id.btnSkip);
        authFailedView = v.findViewById(R.id.llAuthFailed);
        authRetryButton = v.findViewById(R.id.btnAuthRetry);

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops first, so no timeout or scan result arrives after the host has cancelled.
                stopScan();
                if (listener != null)
                    listener.cancelPairing();
            }
        });
        // Both retry buttons use this listener. startScan resets every view that a failure
        // changed.
        View.OnClickListener retryListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startScan();
            }
        };
        retryButton.setOnClickListener(retryListener);
        authRetryButton.setOnClickListener(retryListener);
        // Skipping leaves setup without a band for the main screen.
        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops the scan and its timeout before the activity finishes, so neither outlives
                // it.
                stopScan();
                Intent intent = new Intent(getActivity(), ActivityMain.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        return v;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Example: leaving mid-scan sets finished. On return with isPairing false a new scan
        // starts, but if pairing began in between, nothing restarts.
        if (finished && !isPairing)
        {
            finished = false;
            startScan();
        }
    }

    @Override
    public final void onPause()
    {
        // A scan cut short by leaving the screen runs again on return.
        if (scanning)
        {
            finished = true;
        }
        // Also removes a pending timeout when no scan is running.
        stopScan();
        super.onPause();
    }

    final void startScan()
    {
        // Drops any running scan and its timeout first, so a retry never leaves two timeouts.
        stopScan();
        foundDevices.clear();
        titleView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        authFailedView.setVisibility(View.GONE);
        failureView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        pairingAnimation.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.searching_for_your_nabu_nmake_sure_it_is_nearby);
        spinner.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Shows the failure views at once. scanning stays false, so a later stopScan never calls
        // stopLeScan on this adapter.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
        {
            Logger2.logInfoWithTag(TAG, "Bluetooth Adapter is null or not Enabled");
            showNoBandFound();
            return;
        }
        scanning = true;
        // scanning is set before the scan starts, so early results pass the check in their posted
        // Runnable.
        handler.postDelayed(scanEndTask, SCAN_PERIOD_MS);
        bluetoothAdapter.startLeScan(scanCallback);
    }

    final void stopScan()
    {
        handler.removeCallbacks(scanEndTask);
        if (scanning)
        {
            // Clearing the flag first makes results that were already posted but have not yet run
            // discard themselves.
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    /**
     * Leaves the title and status visible, and swaps the spinner and Cancel for the error text,
     * Retry and Skip.
     */
    final void showNoBandFound()
    {
        statusText.setText(R.string.no_band_found);
        spinner.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        failureView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.VISIBLE);
    }

    final Runnable scanEndTask = new Runnable()
    {
        @Override
        public void run()
        {
            // stopScan is called from inside the timeout. Removing the timeout that is already
            // running does no harm.
            stopScan();
            if (foundDevices.isEmpty())
            {
                showNoBandFound();
            }
            else if (eventListener != null)
            {
                // Hands over a copy, so clearing the list on the next scan does not change what
                // the host holds.
                eventListener.showDeviceList(new ArrayList<Device>(foundDevices));
            }
        }
    };

    /**
     * Keeps bands that carry a band id in their advertisement and are not paired yet.
     */
    final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord)
        {
            // Filtered on the callback's thread; only matching advertisements are posted to
            // handler.
            if (!NabuUtility.hasOtherBandId(scanRecord))
                return;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Activity activity = getActivity();
                    // Drops results that arrive after the scan stopped or after the fragment left
                    // its activity.
                    if (!scanning || activity == null)
                        return;
                    String address = bluetoothDevice.getAddress();
                    // Addresses are compared ignoring case, and bands already in the paired list
                    // are skipped.
                    for (Device d : AppSingleton.getInstance().getPairedDeviceList(activity))
                    {
                        if (address.equalsIgnoreCase(d.mAddress))
                            return;
                    }
                    Device device = new Device();
                    device.mAddress = address;
                    device.name = bluetoothDevice.getName();
                    // A device with no name is labelled with the id read from its scan record.
                    if (TextUtils.isEmpty(device.name))
                        device.name = NabuUtility.getOtherBandId(scanRecord);
                    device.rssi = rssi;
                    device.scanRecord = scanRecord;
                    // A repeat sighting that indexOf matches replaces the older entry, so rssi and
                    // scanRecord come from the latest advertisement.
                    int index = foundDevices.indexOf(device);
                    if (index >= 0)
                        foundDevices.set(index, device);
                    else
                        foundDevices.add(device);
                    Logger2.logInfoWithTag(TAG, NabuUtility.concatToString("found device ", address, " " + rssi));
                }
            });
        }
    };
}
