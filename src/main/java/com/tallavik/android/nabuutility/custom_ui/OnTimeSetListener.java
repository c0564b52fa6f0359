/*
 * Callback that receives the hour and minute the user chose.
 */
package com.tallavik.android.nabuutility.custom_ui;

public interface OnTimeSetListener {
    void onTimeSet(int hour, int minute);
}
