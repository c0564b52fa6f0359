/*
 * Forwards a tap on the reset row straight to the host activity's resetDevice, with no
 * confirmation dialog.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;

final class ResetClickListener implements View.OnClickListener
{
    final DeviceDetailFragment outer;

    ResetClickListener(DeviceDetailFragment outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onClick(View v)
    {
        outer.callbacks.resetDevice();
    }
}
