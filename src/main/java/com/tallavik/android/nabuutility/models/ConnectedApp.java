/*
 * JSON mapping of a connected client app's client_id and client_name.
 */
package com.tallavik.android.nabuutility.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConnectedApp {
    @JsonProperty("client_id")
    public String id;
    @JsonProperty("client_name")
    public String name;
}
