/*
 * Closes the dialog shown by TestNotificationClickListener when its OK button is pressed, and does
 * nothing else.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.content.DialogInterface;

final class TestNotificationDismissListener implements DialogInterface.OnClickListener {
    final TestNotificationClickListener parent;

    TestNotificationDismissListener(TestNotificationClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
