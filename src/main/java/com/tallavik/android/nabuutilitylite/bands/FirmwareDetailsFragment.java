/*
 * Shows the current band's serial number, firmware version and connection status, and switches
 * between an update-available panel and an up-to-date panel when setAvailableFirmwareInfo or
 * showNoUpdateInfo is called. The view fields are filled in onCreateView, so each public setter
 * checks one of them for null and does nothing before the view exists. A tap on the update button
 * reaches the host activity through the OnActionListener captured in onAttach.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.xml.models.Module;
import com.tallavik.android.nabuutilitylite.R;

public final class FirmwareDetailsFragment extends Fragment {
    TextView statusText;
    TextView versionText;
    TextView serialText;
    public TextView changesText;
    public LinearLayout updateAvailableLayout;
    public LinearLayout upToDateLayout;
    Button updateButton;
    /**
     * Host activity, set in onAttach and cleared in onDetach; UpdateClickListener calls onAction
     * on it.
     */
    OnActionListener listener;

    public FirmwareDetailsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnActionListener, or this cast throws
        // ClassCastException when the fragment is attached.
        listener = (OnActionListener) activity;

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        listener = null;

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_firmware_details, container, false);

        updateButton = (Button) rootView.findViewById(R.id.btnUpdate);
        statusText = (TextView) rootView.findViewById(R.id.tvStatus);
        versionText = (TextView) rootView.findViewById(R.id.tvVersion);
        serialText = (TextView) rootView.findViewById(R.id.tvSerialNo);
        changesText = (TextView) rootView.findViewById(R.id.tvChanges);
        updateAvailableLayout = (LinearLayout) rootView.findViewById(R.id.llUpdateAvailable);
        upToDateLayout = (LinearLayout) rootView.findViewById(R.id.llUpToDate);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the text views already exist; both values come from
        // AppSingleton for the current device.
        serialText.setText(AppSingleton.getInstance().getCurrentDeviceSerialNumber(getActivity()));
        versionText.setText(AppSingleton.getInstance().getCurrentDeviceFWVersion(getActivity()));

        updateButton.setOnClickListener(new UpdateClickListener(this));
    }

    /**
     * true shows the connected string in green and false the disconnected string in red; before
     * onCreateView statusText is null and the call does nothing.
     */
    public void setConnectionStatus(boolean status) {
        if (statusText != null) {
            if (status) {
                statusText.setText(getResources().getString(R.string.connected));
                statusText.setTextColor(getResources().getColor(R.color.green));
            } else {
                statusText.setText(getResources().getString(R.string.disconnected));
                statusText.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    @Override
    public void onResume() {
        // Status is refreshed only when the view exists, the fragment is attached and a current
        // device is known; the band counts as connected when the connected-device value contains
        // the current device's MAC address.
        if (statusText != null && listener != null && AppSingleton.getInstance().haveCurrentDevice(getActivity())) {
            setConnectionStatus(AppSingleton.getInstance().getConnectedDevice().contains(AppSingleton.getInstance().getCurrentDeviceMacAddress(getActivity())));
        }
        super.onResume();
    }

    /**
     * A newer firmware was found: its version and release notes are shown with the update button.
     */
    public void setAvailableFirmwareInfo(Module module) {
        // Only changesText is tested, but both layouts are assigned in the same onCreateView, so
        // they are set whenever it is. Example: Version "2.0" with notes "Fixes" shows "2.0" on
        // one line and "Fixes" on the next.
        if (changesText != null) {
            changesText.setText(module.Version + "\n" + module.ReleaseNotes);
            upToDateLayout.setVisibility(View.GONE);
            updateAvailableLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The band already runs the latest firmware (or the catalogue has none for it).
     */
    public void showNoUpdateInfo() {
        // Same guard as setAvailableFirmwareInfo: before onCreateView neither panel changes.
        if (upToDateLayout != null) {
            updateAvailableLayout.setVisibility(View.GONE);
            upToDateLayout.setVisibility(View.VISIBLE);
        }
    }
}
