/*
 * Carries a timestamp, a list of band ids, a range array and GPS coordinates mapped to JSON.
 * Equality and hash use the timestamp only, so two models with the same timestamp but different
 * bands count as equal.
 */
package com.tallavik.android.nabuutility.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class PulseListModel {

    @JsonProperty("timestamp")
    public String timestamp = "";

    /**
     * The arrays start null, so under NON_NULL they are left out of the JSON until set.
     */
    @JsonProperty("band_id_list")
    public String[] band_id_list;

    @JsonProperty("range")
    public Integer[] range;

    @JsonProperty("gps_coordinates")
    public double[] gps_coordinates;

    public PulseListModel() {
    }

    @Override
    public String toString() {
        return "PulseListModel [timeStamp=" + timestamp + ", bandIdList="
                + Arrays.toString(band_id_list) + ", range=" + Arrays.toString(range)
                + ", gpsCoordinates=" + Arrays.toString(gps_coordinates) + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null timestamp hashes to 0, the same as an empty one, matching equals.
        result = prime * result
                + ((timestamp == null) ? 0 : timestamp.hashCode());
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
        PulseListModel other = (PulseListModel) obj;

        // Null and empty timestamps match each other; other timestamps compare ignoring case.
        if (TextUtils.isEmpty(timestamp)) {
            if (!TextUtils.isEmpty(other.timestamp))
                return false;
        } else if (!timestamp.equalsIgnoreCase(other.timestamp))
            return false;

        return true;
    }

}
