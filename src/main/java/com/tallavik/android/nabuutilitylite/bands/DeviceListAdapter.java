/*
 * Backs the device ListView. It reads the fragment's devices field on every call, so replacing
 * that list and calling notifyDataSetChanged is enough to show new data; rows reuse views through
 * DeviceViewHolder.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallavik.android.nabuutilitylite.R;

final class DeviceListAdapter extends BaseAdapter
{
    final DeviceListFragment fragment;

    DeviceListAdapter(DeviceListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final int getCount()
    {
        // Follows whichever list object the fragment currently holds, with no copy kept here.
        return fragment.devices.size();
    }

    @Override
    public final Object getItem(int position)
    {
        // No item lookup is provided here; DeviceClickListener reads fragment.devices by position
        // instead.
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        return 0;
    }

    @Override
    public final View getView(int position, View contentView, ViewGroup parent)
    {
        final DeviceViewHolder holder;

        // A recycled row already carries its holder in its tag, so only new rows are inflated and
        // searched for their text views.
        if (contentView == null)
        {
            contentView = fragment.inflater.inflate(R.layout.cell_device_1, parent, false);

            holder = new DeviceViewHolder(fragment);
            holder.nameText = (TextView)contentView.findViewById(R.id.tvName);
            holder.serialNumberText = (TextView)contentView.findViewById(R.id.tvSerialNumber);

            contentView.setTag(holder);
        }
        else
        {
            holder = (DeviceViewHolder) contentView.getTag();
        }

        holder.nameText.setText(fragment.devices.get(position).name);
        // The second line is the serial_number_ string, a space, and then the device's serial
        // number.
        holder.serialNumberText.setText(fragment.getString(R.string.serial_number_) + " " + fragment.devices.get(position).mSerialNumber);

        return contentView;
    }
}
