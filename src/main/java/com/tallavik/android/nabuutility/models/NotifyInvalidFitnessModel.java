/*
 * Carries a band id, a sync time and a last record time mapped to JSON keys. Equality uses all
 * three fields, while the hash uses band_id alone.
 */
package com.tallavik.android.nabuutility.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NotifyInvalidFitnessModel {

    @JsonProperty("band_id")
    public String band_id = "";

    @JsonProperty("sync_time")
    public long sync_time = 0;

    @JsonProperty("last_record_time")
    public String last_record_time = "";

    public NotifyInvalidFitnessModel() {
    }

    public NotifyInvalidFitnessModel(String _bandId, long _syncTime,
                                     String _last_record_time) {
        band_id = _bandId;
        sync_time = _syncTime;
        last_record_time = _last_record_time;
    }

    /**
     * A null band_id hashes to 0, the same as an empty string, in line with equals treating null
     * and empty as the same id.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((band_id == null) ? 0 : band_id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        NotifyInvalidFitnessModel other = (NotifyInvalidFitnessModel) obj;

        // Null and empty count as the same band id, and non-empty ids compare ignoring case, so
        // "AB12" equals "ab12".
        if (TextUtils.isEmpty(band_id)) {
            if (!TextUtils.isEmpty(other.band_id))
                return false;
        } else if (!band_id.equalsIgnoreCase(other.band_id))
            return false;

        // Same rule for last_record_time: null equals empty, and other values compare ignoring
        // case.
        if (TextUtils.isEmpty(last_record_time)) {
            if (!TextUtils.isEmpty(other.last_record_time))
                return false;
        } else if (!last_record_time.equalsIgnoreCase(other.last_record_time))
            return false;

        // Zero gets a branch of its own, but the outcome is the same as a plain sync_time !=
        // other.sync_time test.
        if (sync_time == 0) {
            if (other.sync_time != 0)
                return false;
        } else if (sync_time != other.sync_time)
            return false;

        return true;
    }
}
