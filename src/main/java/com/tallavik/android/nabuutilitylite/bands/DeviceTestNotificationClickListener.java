/*
 * Made by DeviceDetailFragment and set as a click listener there. Each click shows an OK dialog
 * whose button listener is TestNotificationOkListener. It also sends one test notification through
 * NabuUtility, with the fragment's activity as context.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.AlertDialog;
import android.view.View;

import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutilitylite.R;

/**
 * Tells the user a test notification was sent, then sends it to the current band's address.
 */
final class DeviceTestNotificationClickListener implements View.OnClickListener
{
    final DeviceDetailFragment outer;

    DeviceTestNotificationClickListener(DeviceDetailFragment outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onClick(View v)
    {
        // outer.getActivity() must be non-null here, because the dialog and the send both use it.
        AlertDialog.Builder builder = new AlertDialog.Builder(outer.getActivity());

        builder.setMessage(R.string.a_test_notification_message_has_been_sent_to_your_nabu);
        builder.setPositiveButton(R.string.ok, new TestNotificationOkListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();

        // This is sent right after the dialog is shown, without waiting for the user to tap OK.
        NabuUtility.sendTestNotification(outer.getActivity(), AppSingleton.getInstance().getCurrentDeviceMacAddress(outer.getActivity()));
    }
}
