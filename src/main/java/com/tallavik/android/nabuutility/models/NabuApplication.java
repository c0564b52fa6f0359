/*
 * Holds one application entry that Jackson reads from JSON and that is passed between Android
 * components as a Parcelable, sorted by name. Jackson writes most fields directly, but routes
 * store and client_id through private setters. Each setter recomputes snsLoginUrl, so the URL ends
 * up non-empty only when store equals "virtual" ignoring case, whichever key arrives first. The
 * parcel constructor reads the twelve strings in the order writeToParcel writes them, and takes
 * snsLoginUrl from the parcel rather than recomputing it.
 */
package com.tallavik.android.nabuutility.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Null fields are left out when serializing. Every field starts as an empty string, so only a
 * value set to null afterwards, or read back as null, is dropped.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class NabuApplication implements Parcelable, Comparable<NabuApplication> {
    @JsonProperty("id")
    public String id             = "";

    @JsonProperty("client_id")
    public String clientId       = "";

    @JsonProperty("store")
    public String store          = "";

    @JsonProperty("scope")
    public String currentScope   = "";

    @JsonProperty("download_url")
    public String downloadUrl    = "";

    @JsonProperty("configurable")
    public String availableScope = "";

    @JsonProperty("name")
    public String name           = "";

    @JsonProperty("description")
    public String description    = "";

    @JsonProperty("cover_art")
    public String iconUrl        = "";

    @JsonProperty("url_scheme")
    public String urlScheme      = "";

    /**
     * The JSON key app_id maps to packageName, not to id; the id key is a separate field.
     */
    @JsonProperty("app_id")
    public String packageName    = "";

    /**
     * Field initializers run in declaration order, so store and clientId still hold their empty
     * defaults here. The JSON setters for store and client_id recompute this once those values
     * are read.
     */
    public String snsLoginUrl = (store.equalsIgnoreCase("virtual")) ? "https://sns-login.example/auth/" + clientId : "";

    public NabuApplication() {
    }

    /**
     * This setter uses the same key as the field, and Jackson prefers a setter over a field, so
     * client_id arrives through here and keeps snsLoginUrl in step.
     */
    @JsonProperty("client_id")
    private void setClientId(String clientId) {
        this.clientId = clientId;
        updateSnsLoginUrl();
    }

    @JsonProperty("store")
    private void setStore(String store) {
        this.store = store;
        updateSnsLoginUrl();
    }

    /**
     * The literal is on the left, so a null store from JSON gives an empty URL instead of
     * throwing. For store "Virtual" and clientId "abc" the URL ends in "abc".
     */
    private void updateSnsLoginUrl() {
        snsLoginUrl = ("virtual".equalsIgnoreCase(store)) ? "https://sns-login.example/auth/" + clientId : "";
    }

    @Override
    public int compareTo(NabuApplication another) {
        // Uses String.compareTo, which is case-sensitive and puts uppercase before lowercase, so
        // "Zoo" sorts before "app".
        return this.name.compareTo(another.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcels carry no field names, so this order must match the Parcel constructor field for
        // field. A new field must go at the same position in both.
        out.writeString(id);
        out.writeString(clientId);
        out.writeString(store);
        out.writeString(currentScope);
        out.writeString(downloadUrl);
        out.writeString(availableScope);
        out.writeString(name);
        out.writeString(description);
        out.writeString(iconUrl);
        out.writeString(urlScheme);
        out.writeString(packageName);
        out.writeString(snsLoginUrl);
    }

    public static final Creator<NabuApplication> CREATOR = new Creator<NabuApplication>() {
        @Override
        public NabuApplication createFromParcel(final Parcel in) {
            return new NabuApplication(in);
        }

        @Override
        public NabuApplication[] newArray(final int size) {
            return new NabuApplication[size];
        }
    };

    /**
     * Field initializers run first, then each value is overwritten by what the parcel holds, which
     * may be null.
     */
    NabuApplication(final Parcel in) {
        id = in.readString();
        clientId      = in.readString();
        store         = in.readString();
        currentScope  = in.readString();
        downloadUrl   = in.readString();
        availableScope= in.readString();
        name          = in.readString();
        description   = in.readString();
        iconUrl       = in.readString();
        urlScheme     = in.readString();
        packageName   = in.readString();
        snsLoginUrl   = in.readString();
    }
}
