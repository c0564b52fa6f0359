package com.tallavik.android.nabuutilitylite.bands;

/**
 * Implemented by the host activity of NameSetupFragment.
 */
public interface NameSetupListener
{
    /**
     * Called once the band name has been saved.
     */
    void onNameSaved();
}
