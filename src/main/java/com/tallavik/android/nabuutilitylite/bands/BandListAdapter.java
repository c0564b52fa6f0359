/*
 * Fills each row of the band list from the hosting fragment's state. The row's NabuBand gives the
 * display name and last sync time. The fragment's network flag picks between a grey sync date and
 * a red offline message. The app-wide singleton decides whether the band's paired address is among
 * the connected devices. Row views are recycled, with their three text views cached in a
 * BandViewHolder kept as the view tag.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.models.NabuBand;
import com.tallavik.android.nabuutilitylite.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class BandListAdapter extends ArrayAdapter<NabuBand>
{
	/**
	 * Supplies the inflater, the band list, the network flag and the resources used for every row.
	 */
	final ManageBandsFragment fragment;
	public BandListAdapter(ManageBandsFragment fragment, Context context, ArrayList bands)
	{
        super(context, R.layout.cell_band_list, bands);
		this.fragment = fragment;
    }

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
        BandViewHolder holder;

        // Only a fresh row is inflated and searched for its views; a recycled row gets its holder
        // back from the tag.
        if (convertView == null)
        {
            convertView = fragment.inflater.inflate(R.layout.cell_band_list, parent, false);
            holder = new BandViewHolder(fragment);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.lastUpdateView = (TextView) convertView.findViewById(R.id.tvLastUpdate);
            holder.stateView = (TextView) convertView.findViewById(R.id.tvState);
            convertView.setTag(holder);
        }
        else
        {
            holder = (BandViewHolder) convertView.getTag();
        }

        // Reads the fragment's list, which is the same list given to the superclass in
        // onActivityCreated, so positions match.
        final NabuBand band = fragment.bands.get(position);
        
        if (band != null)
        {
            if (!TextUtils.isEmpty(band.name))
            {
                holder.nameView.setText(band.name);
            }
            else
            {
                // An empty or null name falls back to the serial number.
                holder.nameView.setText(band.serialNumber);
            }
           		
            if(fragment.hasNetwork)
            {
            	// The colour is reset to grey because a recycled row may still be red from an
            	// offline pass.
            	holder.lastUpdateView.setTextColor(fragment.getResources().getColor(R.color.grey));
                if(band.lastUpdated > 0)
                {
                	// lastUpdated is taken as seconds, so it is multiplied by 1000 to get the
                	// milliseconds the formatter expects; for example 1500000000 becomes
                	// 1500000000000.
                	String date = new SimpleDateFormat("MM/dd/yyyy HH:mm").format(band.lastUpdated*1000);
                	holder.lastUpdateView.setText(NabuUtility.concatToString(fragment.getString(R.string.last_synced), " ", date));
                }
                else
                {
                	// Clears any date a recycled row may still show for another band.
                	holder.lastUpdateView.setText("");
                }
            }
            else
            {
            	holder.lastUpdateView.setText(fragment.getString(R.string.no_network_connection_));
            	holder.lastUpdateView.setTextColor(fragment.getResources().getColor(R.color.red));
            }
            
            // An empty address means the band has no local pairing, so the state text is left
            // blank.
            String deviceSW = AppSingleton.getInstance().getAddressByDeviceID(fragment.getActivity(), band.bandId);
            
            if(!TextUtils.isEmpty(deviceSW))
            {
            	if(AppSingleton.getInstance().getConnectedDevice().contains(deviceSW))
            	{
            		holder.stateView.setText(fragment.getString(R.string.connected));
            		holder.stateView.setTextColor(fragment.getResources().getColor(R.color.green));
            	}
            	else
            	{
            		holder.stateView.setText(fragment.getString(R.string.disconnected));
            		holder.stateView.setTextColor(fragment.getResources().getColor(R.color.grey));
            	}
            }
            else
            {
            	holder.stateView.setText("");
            }
        }

        return convertView;
    }
}
