/*
 * Forwards a tap on a device list row to the list fragment's selection listener, passing the
 * Device at the tapped position.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;
import android.widget.AdapterView;

final class DeviceClickListener implements AdapterView.OnItemClickListener
{
    final DeviceListFragment outer;

    DeviceClickListener(DeviceListFragment outer)
    {
        this.outer = outer;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The listener is null after detach or when the host activity does not implement
        // DeviceSelectListener; taps are then ignored.
        if (outer.listener != null)
            outer.listener.onDeviceSelected(outer.devices.get(position));
    }
}
