/*
 * Holds one list row's two text views, stored in the row's tag so that recycled rows skip
 * findViewById.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.widget.TextView;

final class DeviceViewHolder
{
    final DeviceListFragment fragment;
    public TextView nameText;
    public TextView serialNumberText;

    DeviceViewHolder(DeviceListFragment fragment)
    {
        this.fragment = fragment;
    }
}
