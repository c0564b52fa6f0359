/*
 * Cancel button of the unpair confirmation dialog; it dismisses the dialog and leaves the device
 * paired.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.content.DialogInterface;

final class UnpairCancelListener implements DialogInterface.OnClickListener
{
    final UnpairClickListener outer;

    UnpairCancelListener(UnpairClickListener outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
