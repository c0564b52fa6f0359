/*
 * Tracks, per band, whether it has been processed and when it was last reset. Equality is an
 * exact, case-sensitive bandId match, so two models for one band are equal whatever their flags or
 * reset time.
 */
package com.tallavik.android.nabuutility.models;

public class SyncTimeModel {
    public String bandId            = "";
    public boolean isProcessed      = false;
    public long lastResetTime       = 0;

    public SyncTimeModel(String _bandId, boolean _isProcessed) {
        bandId      = _bandId;
        isProcessed = _isProcessed;
    }

    public SyncTimeModel(){}

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SyncTimeModel ? ((SyncTimeModel)obj).bandId.equals(bandId) : false;
    }
}
