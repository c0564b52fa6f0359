/*
 * Shows a dialog holding a TimePicker preset to the hour and minute given at construction. It
 * reports the picked time to the listener only when OK is pressed, and Cancel just dismisses the
 * dialog.
 */
package com.tallavik.android.nabuutility.custom_ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.tallavik.android.nabuutility.resources.Layouts;

public final class TimePickerHelper {
    OnTimeSetListener listener;
    Activity         activity;
    int hour, minute;

    public TimePickerHelper(Activity activity, OnTimeSetListener listener, int hour, int minute) {
        this.listener = listener;
        this.activity = activity;
        this.hour = hour;
        this.minute = minute;
    }

    public final void show2() {
        // Inflated with a null parent, so the layout's root must itself be a TimePicker or the
        // cast fails.
        final TimePicker picker= (TimePicker) activity.getLayoutInflater().inflate(Layouts.time_picker_view,null);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);

        AlertDialog d = new AlertDialog.Builder(activity)
        .setTitle("Set Time")
        .setView(picker)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {

                // Values are read from the picker at click time, so changes made in the dialog are
                // returned, with the hour in 0–23 form.
                listener.onTimeSet(picker.getCurrentHour(),picker.getCurrentMinute());
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        d.show();
    }
}
