/*
 * When the unpair dialog is confirmed, passes the detail fragment's device to the host activity's
 * unpairDevice, skipping the call when no device was loaded, and then closes the dialog.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.content.DialogInterface;

final class UnpairConfirmListener implements DialogInterface.OnClickListener
{
    final UnpairClickListener outer;

    UnpairConfirmListener(UnpairClickListener outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if (outer.outer.device != null)
            outer.outer.callbacks.unpairDevice(outer.outer.device);

        dialog.dismiss();
    }
}
