/*
 * Wraps the list by reference, not by copy, so reordering the list and then notifying the adapter
 * shows the new order. Row ids are simply positions.
 */
package com.tallavik.android.nabuutilitylite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The screens the band shows, in the order it shows them (the drag-sortable list). One row per
 * entry of ActivityCustomizeNabu's activeItems, read on every call.
 */
class ActiveListAdapter extends BaseAdapter {
    final ActivityCustomizeNabu activity;
    final List<String> items;

    ActiveListAdapter(ActivityCustomizeNabu activity) {
        // Takes the list the activity holds at this moment; if the activity later assigns a new
        // list, this adapter keeps the old one.
        this(activity, activity.activeItems);
    }

    ActiveListAdapter(ActivityCustomizeNabu activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View contentView, ViewGroup parent) {
        // Recycled rows are reused. The built-in one-line layout's root is a TextView, which the
        // cast below relies on.
        if (contentView == null) {
            contentView = activity.inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) contentView).setText(items.get(position));
        return contentView;
    }
}
