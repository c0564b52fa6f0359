/*
 * Opens a dialog to rename the current band, prefilled with its current name.
 * RenameConfirmListener applies the entered text, and RenameCancelListener leaves the name as it
 * is.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.tallavik.android.nabuutility.models.AppSingleton;
import com.tallavik.android.nabuutilitylite.R;

final class RenameClickListener implements View.OnClickListener
{
    final DeviceDetailFragment outer;

    RenameClickListener(DeviceDetailFragment outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onClick(View v)
    {
        final EditText input = new EditText(outer.getActivity());
        input.setText(AppSingleton.getInstance().getCurrentDeviceName(outer.getActivity()));
        // Caps the name at 20 characters; the filter cuts longer typed or pasted text.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        // The EditText is shared with the confirm listener, which reads its text at click time.
        AlertDialog dialog = new AlertDialog.Builder(outer.getActivity())
                .setMessage(R.string.band_name)
                .setView(input)
                .setPositiveButton(R.string.done, new RenameConfirmListener(this, input))
                .setNegativeButton(R.string.cancel2, new RenameCancelListener(this))
                .show();
    }
}
