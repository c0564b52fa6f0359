/*
 * Holds a height split into whole feet and inches for BodyDataFragment.setHeight.
 */
package com.tallavik.android.nabuutilitylite.bands;

final class HeightParts
{
    final BodyDataFragment owner;

    HeightParts(BodyDataFragment o)
    {
        owner = o;
    }

    public int feet;
    public int inches;
}
