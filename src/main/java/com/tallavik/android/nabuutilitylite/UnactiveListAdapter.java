package com.tallavik.android.nabuutilitylite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The screens the band leaves out. One row per
 * entry of ActivityCustomizeNabu's unactiveItems, read on every call.
 */
final class UnactiveListAdapter extends BaseAdapter {
    final ActivityCustomizeNabu activity;

    UnactiveListAdapter(ActivityCustomizeNabu activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return activity.unactiveItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.unactiveItems.get(position);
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
        ((TextView) contentView).setText(activity.unactiveItems.get(position));
        return contentView;
    }
}
