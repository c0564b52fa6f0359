/*
 * Maps ActivityRepeat.repeats, whose items have name and isChecked, onto a checked list. Counts,
 * items and rows all come from that live list with no copy, so flipping isChecked on an item and
 * notifying is enough to redraw it.
 */
package com.tallavik.android.nabuutilitylite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * One row per weekday of ActivityRepeat, with a checkmark when the alarm repeats on that day.
 * Reads the activity's list on every call, so a notifyDataSetChanged shows a toggled day.
 */
final class RepeatAdapter extends BaseAdapter {
    final ActivityRepeat activity;

    RepeatAdapter(ActivityRepeat activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return activity.repeats.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.repeats.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions serve as ids, so an id names a place in the list, not a day.
        return position;
    }

    @Override
    public final View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_checked, parent, false);
        }
        // The cast holds because the root of the platform's simple_list_item_checked layout is a
        // CheckedTextView, and recycled views come from that same layout.
        CheckedTextView dayText = (CheckedTextView) contentView;
        dayText.setText(activity.repeats.get(position).name);
        dayText.setChecked(activity.repeats.get(position).isChecked);
        return contentView;
    }
}
