/*
 * Shows an alert saying the phone's Bluetooth seems to be off, with OK and cancel buttons that
 * pass their clicks to the caller's two listeners. The dialog is created and shown at once, so the
 * given context must be able to display one.
 */
package com.tallavik.android.nabuutility.crypto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tallavik.android.nabuutility.resources.StringResources;
import com.tallavik.android.nabuutilitylite.R;

public final class DialogHelper
{
    public static void showBluetoothOffDialog(Context context, DialogInterface.OnClickListener positiveClickListener,
                                              DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.it_appears_that_your_phone_apos_s_bluetooth_is_turned_off_).setPositiveButton(StringResources.ok, positiveClickListener)
                    .setNegativeButton(StringResources.cancel2, negativeClickListener);
        builder.create().show();
    }
}
