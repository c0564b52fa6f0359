/*
 * Shows the user's bands and reloads the list each time the screen resumes. When online it asks
 * the server for band details and keeps only bands whose model matches the app's model, newest
 * sync first. When offline it lists the locally paired devices instead. The result goes into one
 * shared list that the adapter reads. A network flag set on each refresh steers the row text and
 * what a tap does: open the delete/merge screen with the list and position, or show a dialog
 * asking for a connection.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.callbacks.NabuBandsCallback;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.models.NabuBand;
import com.tallavik.android.nabuutility.requests.SessionRequests;
import com.tallavik.android.nabuutilitylite.ActivityDeleteMergeData;
import com.tallavik.android.nabuutilitylite.ActivitySetup;
import com.tallavik.android.nabuutilitylite.R;
import com.tallavik.synapsesdk.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ManageBandsFragment extends Fragment
{
	ProgressBar progressBar;
	ListView bandList;
	ArrayList<NabuBand> bands;
	SessionRequests bandService;
	/**
	 * Set on every refresh and read by the adapter and the item click handler.
	 */
	public boolean hasNetwork = false;
	LinearLayout addBandLayout;
	public BandListAdapter adapter;
	LayoutInflater inflater;
	NabuBandsCallback bandsListener = new NabuBandsCallback()
	{
		@Override
		public final void onResult(NabuBand[] data)
		{
			progressBar.setVisibility(View.GONE);
			// Clears first so repeated results replace the list instead of appending to it.
			bands.clear();
			if(data != null)
			{
				if(data.length > 0)
				{
					for(NabuBand b : data)
					{
						// Drops any band whose model string does not contain the app's model.
						if(b.model.contains(AppConstants.nabuModel))
							bands.add(b);
					}
					// most recently updated bands first
					Collections.sort(bands, new Comparator()
					{
						@Override
						public final int compare(Object arg0, Object arg1)
						{
							NabuBand b1 = (NabuBand) arg0;
							NabuBand b2 = (NabuBand) arg1;
							// Sorts in descending order: if b1 is at 100 and b2 is at 200, the
							// result is 100, so b2 comes first.
							return (int)(b2.lastUpdated - b1.lastUpdated);
						}
					});
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public final void onError(String msg)
		{
			progressBar.setVisibility(View.GONE);
			Logger.e(msg);
			Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.f_manage_bands, container, false);
		bandList = (ListView) v.findViewById(R.id.lvBandList);
		progressBar = (ProgressBar) v.findViewById(R.id.pgBar);
		addBandLayout = (LinearLayout) v.findViewById(R.id.llAddBand);
		this.inflater = inflater;
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		progressBar.setVisibility(View.VISIBLE);
		// The list and adapter are created here, so refreshBands in onResume depends on this
		// method having run first.
		bands = new ArrayList<>(2);
		adapter = new BandListAdapter(ManageBandsFragment.this, getActivity(), bands);
		bandList.setAdapter(adapter);

		bandList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if (hasNetwork)
				{
					Intent i = new Intent(getActivity(), ActivityDeleteMergeData.class);
					// The whole list goes along with the tapped position, which indexes into that
					// same list.
					i.putParcelableArrayListExtra(AppConstants.bandListExtra, bands);
					i.putExtra(AppConstants.selectedBandExtra, arg2);
					startActivity(i);
				}
				else
				{
					if (getActivity() != null)
					{
						new AlertDialog.Builder(getActivity()).setCancelable(true)
								.setMessage(R.string.a_network_connection_is_required_to_manage_your_bands_and_the_fitness_data_on_the_server_)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
								{
									@Override
									public final void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								}).show();
					}
				}
			}
		});
		
		getActivity();
		bandService = new SessionRequests();
		addBandLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				Intent i = new Intent(getActivity(), ActivitySetup.class);
				startActivity(i);
				// Closes this screen after setup is started.
				getActivity().onBackPressed();
			}
		});
	}
	
	@Override
	public void onResume()
	{
		// Runs on every resume, so returning from the delete/merge or setup screens reloads the
		// list.
		refreshBands();
		super.onResume();
	}
	public final void refreshBands()
	{
		if(getActivity() != null) {
			progressBar.setVisibility(View.VISIBLE);
			// Empties the visible list right away so stale rows are not shown while the server
			// request is pending.
			bands.clear();
			adapter.notifyDataSetChanged();

			hasNetwork = NabuUtility.isNetworkConnected(getActivity());

			if(hasNetwork) {
				// The result arrives later in bandsListener, which hides the progress bar.
				bandService.enqueueBandDetails(getActivity(), bandsListener);
			} else {
				// offline: list the locally paired devices instead
				if (getActivity() != null) {
					List<Device> devices = AppSingleton.getInstance().getPairedDeviceList(getActivity());
					for (Device device : devices) {
						// Offline entries are built from paired devices with no sync time and are
						// neither filtered by model nor sorted.
						NabuBand band = new NabuBand();
						band.bandId = device.mDeviceId;
						band.name = device.name;
						band.model = device.mModelNumber;
						band.serialNumber = device.mSerialNumber;
						band.lastUpdated = 0;
						bands.add(band);
					}
					progressBar.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
