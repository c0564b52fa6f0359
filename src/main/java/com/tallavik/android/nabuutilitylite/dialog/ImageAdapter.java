/*
 * Lists the picker dialog's resource ids as rows with a radio button, reading the ids, inflater
 * and selected position straight from the dialog.
 */
package com.tallavik.android.nabuutilitylite.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tallavik.android.nabuutilitylite.R;

final class ImageAdapter extends BaseAdapter {
    final ImagePickerDialog pickerDialog;

    ImageAdapter(ImagePickerDialog pickerDialog) {
		this.pickerDialog = pickerDialog;
	}

	@Override
	public final int getCount() {
        // An unset id array counts as an empty list.
        return this.pickerDialog.imageId != null ? this.pickerDialog.imageId.length : 0;
	}

	@Override
	public final Object getItem(int position) {
		// Rows carry no item object or id; callers use the position instead.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        // A recycled row is bound again for the position it now shows.
        if (convertView == null) {
            convertView = this.pickerDialog.inflater.inflate(R.layout.radio_img, null);
            holder = new ImageViewHolder(this.pickerDialog);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.radio = (RadioButton) convertView.findViewById(R.id.rb);
            holder.label = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        // Set for every row, including the last, before the visibility below decides what shows.
        holder.image.setImageResource(this.pickerDialog.imageId[position]);
        // The last entry is shown as a text resource instead of an image
        if (this.pickerDialog.imageId.length - 1 == position) {
            holder.image.setVisibility(View.GONE);
            holder.label.setVisibility(View.VISIBLE);
            // setText with an int loads that string resource, so the last id must name a string.
            holder.label.setText(this.pickerDialog.imageId[position]);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.GONE);
        }
        // The row at itemposition is checked and every other row is cleared, so recycled rows do
        // not keep a stale check.
        if (position == this.pickerDialog.itemposition) {
            holder.radio.setChecked(true);
        } else {
            holder.radio.setChecked(false);
        }
		return convertView;
	}
}
