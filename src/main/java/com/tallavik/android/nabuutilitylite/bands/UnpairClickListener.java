/*
 * Asks for confirmation before unpairing the band. OK goes to UnpairConfirmListener, which calls
 * the host activity, and cancel goes to UnpairCancelListener, which only closes the dialog.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.AlertDialog;
import android.view.View;

import com.tallavik.android.nabuutilitylite.R;

final class UnpairClickListener implements View.OnClickListener
{
    final DeviceDetailFragment outer;

    UnpairClickListener(DeviceDetailFragment outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onClick(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(outer.getActivity());

        builder.setMessage(R.string.remove_warning_message);
        builder.setPositiveButton(R.string.ok, new UnpairConfirmListener(this));
        builder.setNegativeButton(R.string.cancel2, new UnpairCancelListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
