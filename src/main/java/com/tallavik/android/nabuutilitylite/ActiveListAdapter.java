package com.tallavik.android.nabuutilitylite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The screens the band shows, in the order it shows them (the drag-sortable list). One row per
 * entry of ActivityCustomizeNabu's activeItems, read on every call.
 */
final class ActiveListAdapter extends BaseAdapter {
    final ActivityCustomizeNabu activity;

    ActiveListAdapter(ActivityCustomizeNabu activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return activity.activeItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.activeItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = activity.inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) contentView).setText(activity.activeItems.get(position));
        return contentView;
    }
}
