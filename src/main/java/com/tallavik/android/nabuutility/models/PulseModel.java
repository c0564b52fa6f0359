/*
 * Holds one band reading, made of id, signal strength and time, mapped to JSON. Equality and hash
 * depend on band_id alone, so readings from one band with different rssi or time are equal, and a
 * HashSet keeps one reading per exact band id.
 */
package com.tallavik.android.nabuutility.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PulseModel {

    @JsonProperty("band_id")
    public String band_id = "";

    @JsonProperty("rssi")
    public int rssi = 0;

    @JsonProperty("time_stamp")
    public long timeStamp = 0;

    public PulseModel() {
    }

    public PulseModel(String _id, int _rssi, long _time_stamp) {
        band_id = _id;
        rssi = _rssi;
        timeStamp = _time_stamp;
    }

    @Override
    public String toString() {
        return "PulseModel [band_id=" + band_id + ", rssi=" + rssi
                + ", timeStamp=" + timeStamp + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null band_id hashes to 0, like an empty string, in line with equals.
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
        PulseModel other = (PulseModel) obj;

        // Null equals empty; non-empty ids compare ignoring case.
        if (TextUtils.isEmpty(band_id)) {
            if (!TextUtils.isEmpty(other.band_id))
                return false;
        } else if (!band_id.equalsIgnoreCase(other.band_id))
            return false;

        return true;
    }

}
