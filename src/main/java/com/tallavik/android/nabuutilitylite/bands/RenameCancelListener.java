/*
 * Negative button of the rename dialog. It does nothing, and the dialog closes on its own, leaving
 * the band name unchanged.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.content.DialogInterface;

final class RenameCancelListener implements DialogInterface.OnClickListener
{
    final RenameClickListener outer;

    RenameCancelListener(RenameClickListener outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Do nothing...
    }
}
