/*
 * Callbacks that a firmware update screen's host implements for taps and upload milestones.
 */
package com.tallavik.android.nabuutilitylite.bands;

public interface FirmwareUpdateListener {
    void setUpdating(boolean isUpdating);

    void onInstallRequested();

    void onOkClicked();

    void onUploadFinished();
}
