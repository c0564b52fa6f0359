/*
 * Lists either the devices available for setup or the devices already paired, depending on the
 * FROMSETUP argument. The list comes from AppSingleton in onActivityCreated and again on every
 * onResume. DeviceListAdapter draws the fragment's devices field, and DeviceClickListener reports
 * taps to the host activity through DeviceSelectListener.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.ScreenTracker;
import com.tallavik.android.nabuutilitylite.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends Fragment
{
	/**
	 * Defaults to true; onCreate overwrites it from the arguments.
	 */
	boolean fromSetup = true;
	static String ARG_FROM_SETUP = "FROMSETUP";
	
	ListView deviceListView;
	
	DeviceListAdapter adapter;
	
	DeviceSelectListener listener;
	
	ProgressBar progressBar;
	boolean initialized = false;

	List<Device> devices = new ArrayList<Device>(2);
	LayoutInflater inflater;

	public DeviceListFragment()
	{
		// Do nothing...
	}
	
	/**
	 * Always sets FROMSETUP to true, so a paired-device list needs its arguments built another
	 * way.
	 */
	public static DeviceListFragment newInstance()
	{
		Bundle args = new Bundle();
        args.putBoolean(ARG_FROM_SETUP, true);
        
        DeviceListFragment fragment = new DeviceListFragment();
        fragment.setArguments(args);
        
        return fragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Arguments must be set before onCreate; getArguments() returns null otherwise, and this
    	// call would throw.
    	fromSetup = getArguments().getBoolean(ARG_FROM_SETUP);
    	
    	if (fromSetup)
    		ScreenTracker.sendScreenView(getActivity(), "Available Devices Screen");
    	else
    		ScreenTracker.sendScreenView(getActivity(), "Paired Devices Screen");
    	
    	super.onCreate(savedInstanceState);
    }
    
    @Override
	public void onAttach(Activity activity)
	{
		// A host that does not implement DeviceSelectListener only has the cast failure logged;
		// listener stays null and taps do nothing.
		try
		{
			listener = (DeviceSelectListener)activity;
		}
		catch(Exception e)
		{
			Logger2.logError(e.getMessage());
		}

		super.onAttach(activity);
	}
	
	@Override
	public void onDetach()
	{
		listener = null;
		super.onDetach();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.f_devicelist, container, false);
		deviceListView = (ListView)v.findViewById(R.id.lvList);
		progressBar = (ProgressBar)v.findViewById(R.id.pgBar);
		
		// Kept for DeviceListAdapter, which inflates rows with it.
		this.inflater = inflater;
		
		return v;
    }

    @Override
	public void onResume()
	{
		super.onResume();

		Logger2.logError("Device list onResume");
		// Reloads the list that matches this screen. This relies on the adapter
		// created in onActivityCreated.
		if (fromSetup)
			devices = AppSingleton.getInstance().getAvailableDeviceList();
		else
			devices = AppSingleton.getInstance().getPairedDeviceList(getActivity());
		// The adapter keeps no list of its own, so this redraw picks up the newly assigned devices
		// reference.
		adapter.notifyDataSetChanged();
		
		if(devices.size() == 0)
		{
            Logger2.logError("Paired Device list is empty");

		}

		// The progress bar is hidden once the list has been loaded.
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The list is loaded before the adapter is created, because the adapter's getCount reads
		// it immediately.
		if(fromSetup)
			// if we are looking at the Available Devices screen
            devices = AppSingleton.getInstance().getAvailableDeviceList();
		else // we are looking at paired devices
			devices = AppSingleton.getInstance().getPairedDeviceList(getActivity());
		
		adapter = new DeviceListAdapter(this);
		
		deviceListView.setAdapter(adapter);
		deviceListView.setOnItemClickListener(new DeviceClickListener(this));

		super.onActivityCreated(savedInstanceState);
	}
}
