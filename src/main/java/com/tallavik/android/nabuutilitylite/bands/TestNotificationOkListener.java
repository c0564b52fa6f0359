/*
 * OK button handler for a dialog raised from DeviceTestNotificationClickListener; it only
 * dismisses the dialog.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.content.DialogInterface;

final class TestNotificationOkListener implements DialogInterface.OnClickListener
{
    final DeviceTestNotificationClickListener outer;

    TestNotificationOkListener(DeviceTestNotificationClickListener outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
