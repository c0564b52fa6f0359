/*
 * Callbacks the host activity provides: onNameSaved after the profile save finishes, and onBack
 * for the Back button.
 */
package com.tallavik.android.nabuutilitylite.bands;

public interface BodyDataListener
{
    void onNameSaved();

    void onBack();
}
