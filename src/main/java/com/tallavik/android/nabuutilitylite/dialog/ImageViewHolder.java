/*
 * Caches one picker row's image, radio button and label views so that recycled rows skip lookups.
 */
package com.tallavik.android.nabuutilitylite.dialog;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

final class ImageViewHolder {
	ImageView image;
	RadioButton radio;
	TextView label;
	final ImagePickerDialog owner;

	ImageViewHolder(ImagePickerDialog owner) {
		this.owner = owner;
	}
}
