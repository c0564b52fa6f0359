package com.tallavik.android.nabuutilitylite.bands;

/**
 * Implemented by the setup activity: moves between the setup steps.
 */
public interface SetupNavigator
{
    /**
     * Shows the scan step: the Bluetooth prompt when Bluetooth is off, otherwise the pairing scan.
     */
    void showScanStep();

    /**
     * Goes back one step.
     */
    void popFragment();

    /**
     * Leaves setup for the personalize screen once the band is paired and its settings are in.
     */
    void openPersonalize();
}
