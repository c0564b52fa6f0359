/*
 * Draws each NabuBand row from the cell_band_list layout. The selection is read straight from the
 * activity's selectedIndex on every getView, so the activity must call notifyDataSetChanged after
 * changing it or the highlight stays where it was.
 */
package com.tallavik.android.nabuutilitylite;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.NabuBand;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The bands the chosen one can be merged into; the row at the activity's selectedIndex is marked.
 */
final class BandListAdapter extends ArrayAdapter<NabuBand> {
	final ActivityDeleteMergeData activity;

	BandListAdapter(ActivityDeleteMergeData activity, Context context, ArrayList<NabuBand> bands) {
		super(context, R.layout.cell_band_list, bands);
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated with the activity's inflater and not attached, because the list
			// adds it to the parent itself.
			convertView = activity.getLayoutInflater().inflate(R.layout.cell_band_list, parent, false);
		}
		NabuBand band = getItem(position);
		((TextView) convertView.findViewById(R.id.tvName)).setText(TextUtils.isEmpty(band.name) ? band.serialNumber : band.name);
		TextView lastUpdateView = (TextView) convertView.findViewById(R.id.tvLastUpdate);
		// lastUpdated is in seconds, so 1400000000 becomes 1400000000000 ms before formatting. A
		// value of 0 or less means never synced and clears the text. The clearing matters because
		// a recycled row may still hold another band's date.
		if (band.lastUpdated > 0) {
			String date = new SimpleDateFormat("MM/dd/yyyy HH:mm").format(band.lastUpdated * 1000L);
			lastUpdateView.setText(NabuUtility.concatToString(activity.getString(R.string.last_synced), " ", date));
		} else {
			lastUpdateView.setText("");
		}
		((TextView) convertView.findViewById(R.id.tvState)).setText("");
		// Every row sets its background, so a recycled row never keeps a highlight it no longer
		// has.
		convertView.setBackgroundColor(position == activity.selectedIndex ? activity.getResources().getColor(R.color.grey3) : Color.TRANSPARENT);
		return convertView;
	}
}
