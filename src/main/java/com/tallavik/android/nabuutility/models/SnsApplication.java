/*
 * Describes one SNS app entry (id, status, token flag and a name) read from JSON, and carries it
 * across Android components as a Parcelable. The parcel constructor reads appId, status, hasToken
 * and name in the order writeToParcel writes them. Equality is by appId ignoring case only.
 */
package com.tallavik.android.nabuutility.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SnsApplication implements Parcelable {
    @JsonProperty("app_id")
    public String appId;

    @JsonProperty("status")
    public int status;

    @JsonProperty("has_token")
    public int hasToken;

    /**
     * Has no annotation, but as a public field Jackson still maps it to the key name.
     */
    public String name = "";

    public SnsApplication() {
    }

    /**
     * Sets hasToken to 0. The single-argument constructor below leaves status and hasToken at 0
     * and name empty.
     */
    public SnsApplication(String appId, int status, String name) {
        this.appId = appId;
        this.status = status;
        this.hasToken = 0;
        this.name = name;
    }

    public SnsApplication(String appId) {
        this.appId = appId;
    }

    private SnsApplication(Parcel in) {
        appId = in.readString();
        status = in.readInt();
        hasToken = in.readInt();
        name = in.readString();
    }

    public static final Creator<SnsApplication> CREATOR = new Creator<SnsApplication>() {
        @Override
        public SnsApplication createFromParcel(Parcel in) {
            return new SnsApplication(in);
        }

        @Override
        public SnsApplication[] newArray(int size) {
            return new SnsApplication[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeInt(status);
        dest.writeInt(hasToken);
        dest.writeString(name);
    }

    @Override
    public boolean equals(Object otherApp) {
        // Compares appId ignoring case, so entries with different status, token flag or name are
        // still equal; this object's appId must not be null.
        return otherApp instanceof SnsApplication ?
                    this.appId.equalsIgnoreCase(((SnsApplication)otherApp).appId) : false;
    }

    @Override
    public String toString() {
        return "SnsApplication [appId=" + appId + ", status=" + status + "]";
    }
}
