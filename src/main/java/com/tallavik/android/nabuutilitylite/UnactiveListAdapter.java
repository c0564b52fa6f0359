/*
 * Uses ActiveListAdapter's rows unchanged and only passes it ActivityCustomizeNabu's unactiveItems
 * list.
 */
package com.tallavik.android.nabuutilitylite;

/**
 * The screens the band leaves out. One row per
 * entry of ActivityCustomizeNabu's unactiveItems, read on every call.
 */
final class UnactiveListAdapter extends ActiveListAdapter {

    UnactiveListAdapter(ActivityCustomizeNabu activity) {
        super(activity, activity.unactiveItems);
    }
}
