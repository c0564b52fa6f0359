/*
 * Jackson fills the public fields by their JSON names. Fields that the reply leaves out keep their
 * empty defaults, and unknown fields are skipped.
 */
package com.tallavik.android.nabuutility.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The app's OAuth token, read with Jackson from the token endpoints' JSON replies. expiry is the
 * lifetime in seconds as the server sends it (expires_in).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Token {
    @JsonProperty("access_token")
    public String accessToken = "";
    @JsonProperty("refresh_token")
    public String refreshToken = "";
    @JsonProperty("scope")
    public String scope = "";
    @JsonProperty("expires_in")
    public int expiry = 0;
}
