/*
 * Describes one band (id, serial number, name, model, last data time) read from JSON, and carries
 * it across Android components as a Parcelable. writeToParcel and the parcel constructor agree on
 * the order bandId, model, name, serialNumber, lastUpdated, which differs from the declaration
 * order.
 */
package com.tallavik.android.nabuutility.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NabuBand implements Parcelable {

    @JsonProperty("band_id")
    public String bandId;

    @JsonProperty("serial_number")
    public String serialNumber;

    @JsonProperty("name")
    public String name;

    @JsonProperty("model")
    public String model;

    /**
     * Kept as the raw long from last_data_time, with no unit conversion here.
     */
    @JsonProperty("last_data_time")
    public long lastUpdated;

    @Override
    public String toString() {
        return "NabuBand [bandId=" + bandId + ", model=" + model + ", name=" + name + ", serialNumber=" + serialNumber
                + "]";
    }

    public NabuBand() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads this same order; a mismatch would silently swap model, name
        // and serial number, since they are all strings.
        dest.writeString(bandId);
        dest.writeString(model);
        dest.writeString(name);
        dest.writeString(serialNumber);
        dest.writeLong(lastUpdated);
    }

    NabuBand(final Parcel parcel) {
        bandId = parcel.readString();
        model = parcel.readString();
        name = parcel.readString();
        serialNumber = parcel.readString();
        lastUpdated = parcel.readLong();
    }


    public static final Parcelable.Creator<NabuBand> CREATOR = new Parcelable.Creator<NabuBand>() {
        @SuppressWarnings("UnusedDeclaration")
        public NabuBand createFromParcel(final Parcel parcel) {
            return new NabuBand(parcel);
        }

        @Override
        public NabuBand[] newArray(final int size) {
            return new NabuBand[size];
        }
    };
}
