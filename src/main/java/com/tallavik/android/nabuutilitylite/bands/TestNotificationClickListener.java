/*
 * Sends a test message from the test row: it shows an OK dialog saying a test notification was
 * sent, then posts a notification titled with the app name whose text joins the test and message
 * strings with the current device's name.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.AlertDialog;
import android.view.View;

import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutilitylite.R;

final class TestNotificationClickListener implements View.OnClickListener {
    final NotificationSettingsFragment fragment;

    TestNotificationClickListener(NotificationSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setMessage(R.string.a_test_notification_message_has_been_sent_to_your_nabu);
        builder.setPositiveButton(R.string.ok, new TestNotificationDismissListener(this));
        // The dialog is shown before the notification is posted; both use the fragment's activity
        // as context.
        builder.create().show();

        NabuUtility.showNotification(fragment.getActivity(), fragment.getString(R.string.app_name), NabuUtility.concatToString(fragment.getString(R.string.test), " ", fragment.getString(R.string.message), " ", AppSingleton.getInstance().getCurrentDeviceName(fragment.getActivity())));
    }
}
