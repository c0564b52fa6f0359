/*
 * Builds a dialog listing image choices with radio buttons, plus OK and Cancel. A row click stores
 * its position, redraws the list so the check moves, and reports the position at once. OK reports
 * the stored position again as the confirmed choice and closes the dialog, while Cancel only
 * closes it.
 */
package com.tallavik.android.nabuutilitylite.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.tallavik.android.nabuutilitylite.R;

public final class ImagePickerDialog {
	OnItemSelectListener itemListener;
	OnConfirmListener confirmListener;
	int[] imageId;
	ListView listView;
	ImageAdapter iadapter;
	Button okBtn, cancelBtn;
	int itemposition;
	Dialog dialog;

	LayoutInflater inflater;

	/**
	 * A new dialog is built on each call, replacing all fields; the given position becomes the
	 * initially checked row.
	 */
	public final Dialog createDialog(Activity act, int[] imageId,
			int itempositon, OnItemSelectListener listener,
			OnConfirmListener clistener) {
		itemposition = itempositon;

		this.imageId = imageId;

		this.itemListener = listener;

		this.confirmListener = clistener;

		AlertDialog.Builder builder = new AlertDialog.Builder(act,
				R.style.RazerTheme_NoBackgroundColor);
		inflater = LayoutInflater.from(act);
		View v = inflater.inflate(R.layout.custom_dialog, null);
		listView = (ListView) v.findViewById(R.id.lvList);

		okBtn = (Button) v.findViewById(R.id.btnOk);
		cancelBtn = (Button) v.findViewById(R.id.btnCancel);

		iadapter = new ImageAdapter(this);

		listView.setAdapter(iadapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int stationid, long id) {

				itemposition = stationid;

				iadapter.notifyDataSetChanged();

				itemListener.onItemSelected(stationid);

			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {

				confirmListener.onConfirm(itemposition);

				// dialog is assigned from builder.create before the dialog can be shown, so it is
				// set by the time a button is tapped.
				dialog.dismiss();

			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View view) {

				dialog.dismiss();

			}
		});

		builder.setView(v);

		dialog = builder.create();

		return dialog;

	}
}
