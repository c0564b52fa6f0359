/*
 * Single callback for an action with no arguments or result.
 */
package com.tallavik.android.nabuutilitylite.bands;

public interface OnActionListener {
    void onAction();
    }
