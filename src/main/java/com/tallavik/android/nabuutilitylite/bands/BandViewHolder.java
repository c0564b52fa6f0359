/*
 * Caches the three text views of one band row so a recycled row skips its lookups.
 */
package com.tallavik.android.nabuutilitylite.bands;

import android.widget.TextView;

final class BandViewHolder
{
	final ManageBandsFragment fragment;
    public TextView nameView;
    public TextView lastUpdateView;
    public TextView stateView;

    BandViewHolder(ManageBandsFragment fragment)
    {
        this.fragment = fragment;
    }
}
