/*
 * Shows details and actions for the app's current band, as held by AppSingleton. onCreateView
 * binds the widgets. onActivityCreated reads the current device, fills the labels through
 * refreshDeviceInfo, attaches the row click listeners and starts a firmware check. onResume
 * refreshes the labels and loads band settings into the fitness switch. Connection state decides
 * which rows are enabled and their colors. Helper listener classes in this package read and write
 * the package-private fields (device, bandSettings, callbacks, listenerEnabled, warningImage) and
 * route user actions to the host activity through DeviceDetailCallbacks.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tallavik.android.nabuutility.network.FirmwareChecker;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.xml.models.BandSettings;
import com.tallavik.android.nabuutilitylite.R;

import java.util.regex.Pattern;

public final class DeviceDetailFragment extends Fragment
{
	/**
	 * Set from the host activity in onAttach and cleared in onDetach, so the listener classes can
	 * only use it while the fragment is attached.
	 */
	DeviceDetailCallbacks callbacks;
	Handler handler;

	/**
	 * Loaded in onResume and replaced with defaults when nothing is stored, so it is non-null
	 * after the first resume; FitnessSwitchListener updates and saves it.
	 */
	BandSettings bandSettings;

	TextView serialNumberText;
	TextView versionText;
	TextView hwVersionText;
	TextView modelText;
	TextView statusText;
	TextView batteryText;
	TextView renameBandLabel;
	TextView renameBandText;
	TextView testNotificationLabel;
	TextView updateFirmwareLabel;
	TextView updateFirmwareDescText;
	TextView testNotificationTextLabel;

	ImageView warningImage;

	RelativeLayout unpairLayout;
	RelativeLayout updateFirmwareLayout;
	RelativeLayout resetLayout;

	LinearLayout testNotificationLayout;

	RelativeLayout renameBandLayout;
	Switch dataSwitch;

	/**
	 * The current device captured in onActivityCreated; onResume and the rename, unpair and
	 * fitness listeners read its address and id.
	 */
	Device device = null;
	/**
	 * While false, FitnessSwitchListener ignores switch changes, so onResume can set the switch
	 * from stored settings without saving it again or reporting a user change.
	 */
	boolean listenerEnabled = false;

	/**
	 * Non-null once a check has started; reloadFirmwareInfo re-runs the check only when this is
	 * set.
	 */
	FirmwareChecker firmwareChecker = null;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Every widget field is assigned here, so it stays null until onCreateView runs;
		// onActivityCreated and the later methods rely on that order.
		View v = inflater.inflate(R.layout.f_device_details, container, false);

		testNotificationLabel = (TextView) v.findViewById(R.id.tvTestNotification);
		testNotificationTextLabel = (TextView) v.findViewById(R.id.tvTestNotificationText);

		serialNumberText = (TextView) v.findViewById(R.id.tvSerialNumber);
		versionText = (TextView) v.findViewById(R.id.tvVersion);
		unpairLayout = (RelativeLayout) v.findViewById(R.id.rlUnpair);
		updateFirmwareLayout = (RelativeLayout) v.findViewById(R.id.rlUpdateFirmware);
		warningImage = (ImageView) v.findViewById(R.id.imgWarning);

        hwVersionText = (TextView) v.findViewById(R.id.tvHWVersion);

        modelText = (TextView) v.findViewById(R.id.tvModel);
        statusText = (TextView) v.findViewById(R.id.tvStatus);
		batteryText = (TextView) v.findViewById(R.id.tvBattery);

		renameBandLayout = (RelativeLayout) v.findViewById(R.id.rlRenameBand);

		updateFirmwareLabel = (TextView) v.findViewById(R.id.tvUpdateFirmware);
		updateFirmwareDescText = (TextView) v.findViewById(R.id.tvUpdateFirmwareText);

		testNotificationLayout = (LinearLayout) v.findViewById(R.id.llTestNotification);

		renameBandLabel = (TextView) v.findViewById(R.id.tvRenameBand);
		renameBandText = (TextView) v.findViewById(R.id.tvRenameBandText);

		dataSwitch = (Switch) v.findViewById(R.id.swData);
		resetLayout = (RelativeLayout) v.findViewById(R.id.rlReset);

		return v;
    }

	@Override
	public void onAttach(Activity activity)
	{
		// The cast throws ClassCastException if the host activity does not implement
		// DeviceDetailCallbacks.
		callbacks = (DeviceDetailCallbacks)activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach()
	{
		callbacks = null;
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		handler = new Handler();
		dataSwitch.setOnCheckedChangeListener(new FitnessSwitchListener(this));

		// finish() only asks for the activity to end and the method keeps running; the later
		// haveCurrentDevice check keeps the firmware check from starting in that case.
		if (!AppSingleton.getInstance().haveCurrentDevice(getActivity()))
		{
			Logger2.logError("Current device is null, So quitting DeviceDetailActivity.");
			getActivity().finish();
		}

		device = AppSingleton.getInstance().getCurrentDevice(getActivity());

		refreshDeviceInfo();
		
		unpairLayout.setOnClickListener(new UnpairClickListener(this));
		updateFirmwareLayout.setOnClickListener(new UpdateFirmwareClickListener(this));
		renameBandLayout.setOnClickListener(new RenameClickListener(this));

		if (AppSingleton.getInstance().haveCurrentDevice(getActivity()))
			startFirmwareCheck();

		testNotificationLayout.setOnClickListener(new DeviceTestNotificationClickListener(this));
		resetLayout.setOnClickListener(new ResetClickListener(this));

		// Test notification starts disabled and greyed when the band is not connected.
		if (!isDeviceConnected())
		{
			testNotificationLayout.setEnabled(false);

			testNotificationLabel.setTextColor(getResources().getColor(R.color.grey3));
			testNotificationTextLabel.setTextColor(getResources().getColor(R.color.grey3));
		}

		super.onActivityCreated(savedInstanceState);
	}

	private void startFirmwareCheck()
	{
		// Skipped when detached. The checker gets the current firmware version and reports back
		// through FirmwareModuleListener, which shows or hides the warning icon.
		if (getActivity() != null)
		{
			firmwareChecker = new FirmwareChecker(getActivity(), new FirmwareModuleListener(this), AppSingleton.getInstance().getCurrentDeviceFWVersion(getActivity()));
			firmwareChecker.checkFirmware(AppSingleton.getInstance().getCurrentDevice(getActivity()));
		}
	}

	public void refreshDeviceInfo()
	{
		// Returns without change when detached or when there is no current device. Any exception
		// while filling labels is printed, and the labels after the failing step keep their old
		// text.
		if(getActivity() == null || !AppSingleton.getInstance().haveCurrentDevice(getActivity()))
			return;

		try
		{
			getActivity().setTitle(AppSingleton.getInstance().getCurrentDeviceName(getActivity()));
			serialNumberText.setText(AppSingleton.getInstance().getCurrentDeviceSerialNumber(getActivity()));
			String fversion = AppSingleton.getInstance().getCurrentDeviceFWVersion(getActivity());
			
			// Show only the first three parts of a longer firmware version
			Pattern pattern = Pattern.compile(".", Pattern.LITERAL);
			String[] fverArr = pattern.split(fversion);
			
            if (fverArr != null && fverArr.length > 3)
            {
            	String ftruncated = "";
            	
            	for (int i=0; i<3; i++)
            	{
            		ftruncated += fverArr[i] + ".";
            	}
            	
            	if (!TextUtils.isEmpty(ftruncated))
            	{
            		fversion = ftruncated.substring(0, ftruncated.length() - 1);
            	}
            }
            
	        versionText.setText(fversion);

			try
			{
				// The hardware version has its own try, so a failure here does not skip the model,
				// status and battery labels.
				String hversion = AppSingleton.getInstance().getCurrentDeviceHWVersion(getActivity());
				hwVersionText.setText(hversion);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

			String modelNumber = AppSingleton.getInstance().getCurrentDeviceModelNumber(getActivity());
			modelText.setText(modelNumber);

			// When disconnected, updateConnectionState blanks the cached battery entry, so the
			// lookup below then shows empty text.
			updateConnectionState(isDeviceConnected());

			// Battery levels are cached per MAC address in AppSingleton's map. A missing or empty
			// entry shows blank text; otherwise a value such as "80" is shown as "80%".
			String batteryLevel = AppSingleton.getInstance().getBatteryMap().get(AppSingleton.getInstance().getCurrentDeviceMacAddress(getActivity()));

			if (TextUtils.isEmpty(batteryLevel))
			{
				batteryText.setText("");
			}
			else
			{
				batteryText.setText(batteryLevel + "%");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private boolean isDeviceConnected()
	{
		// Connected means the current device's MAC address appears in AppSingleton's
		// connected-device collection.
		String addr = AppSingleton.getInstance().getCurrentDeviceMacAddress(getActivity());

		return AppSingleton.getInstance().getConnectedDevice().contains(addr);
	}

	public void updateConnectionState(boolean connected)
	{
		if (connected)
		{
			statusText.setText(R.string.connected);
			statusText.setTextColor(getResources().getColor(R.color.green));

			// In emulator mode the status still reads connected, but the rows keep their previous
			// enabled state and colors.
			if (!AppSingleton.getInstance().isEmulatorMode)
			{
				testNotificationLayout.setEnabled(true);

				testNotificationLabel.setTextColor(getResources().getColor(R.color.grey));
				testNotificationTextLabel.setTextColor(getResources().getColor(R.color.grey));

				renameBandLayout.setEnabled(true);

				renameBandLabel.setTextColor(getResources().getColor(R.color.grey));
				renameBandText.setTextColor(getResources().getColor(R.color.grey));

				// The firmware row is enabled here but is not disabled in the disconnected branch
				// below.
				updateFirmwareLayout.setEnabled(true);

				updateFirmwareLabel.setTextColor(getResources().getColor(R.color.grey));
				updateFirmwareDescText.setTextColor(getResources().getColor(R.color.grey));
			}
		}
		else
		{
			statusText.setText(R.string.disconnected);
			statusText.setTextColor(getResources().getColor(R.color.red));

			// Blanking the cached level makes onResume ask for a fresh battery reading after the
			// band reconnects, because it asks only when the entry is empty.
			if (AppSingleton.getInstance().haveCurrentDevice(getActivity()))
				AppSingleton.getInstance().getBatteryMap().put(AppSingleton.getInstance().getCurrentDeviceMacAddress(getActivity()), "");

			batteryText.setText("");

			testNotificationLayout.setEnabled(false);

			testNotificationLabel.setTextColor(getResources().getColor(R.color.grey3));
			testNotificationTextLabel.setTextColor(getResources().getColor(R.color.grey3));

			renameBandLayout.setEnabled(false);

			renameBandLabel.setTextColor(getResources().getColor(R.color.grey3));
			renameBandText.setTextColor(getResources().getColor(R.color.grey3));
		}
	}

	/**
	 * Refreshes the labels, and repeats the firmware check only if a check was started before.
	 */
	public void reloadFirmwareInfo()
	{
		if(getActivity() != null)
		{
			refreshDeviceInfo();

			if (firmwareChecker != null)
			{
				startFirmwareCheck();

				Logger2.logLongError("Activity Detail", "Check update firmware again.");
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshDeviceInfo();

    	// Falls back to default settings when none are stored, so the null check below always
    	// passes.
    	bandSettings = NabuUtility.loadBandSettings(getActivity());

    	if (bandSettings == null)
    		bandSettings = new BandSettings();

		if (bandSettings != null)
		{
			// The switch is set with the listener gated off, then the gate is opened for real user
			// changes.
			listenerEnabled = false;
			// A stored value of 1 turns the switch on; any other value turns it off.
			dataSwitch.setChecked((bandSettings.FitnessDataTracking == 1)? true : false);
			listenerEnabled = true;
		}

		// Requests a battery reading only for a connected band whose cached level is missing or
		// empty.
		if (AppSingleton.getInstance().getConnectedDevice().contains(device.mAddress) && TextUtils.isEmpty(AppSingleton.getInstance().getBatteryMap().get(device.mAddress)))
		{
			callbacks.requestBatteryLevel(device.mAddress);
		}
	}
}
