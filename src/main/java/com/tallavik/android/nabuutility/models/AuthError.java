/*
 * Jackson mapping of an auth error body's error, error_description and error_uri keys, leaving
 * null fields out on output.
 */
package com.tallavik.android.nabuutility.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AuthError {
    @JsonProperty("error")
    public String errorCode;

    @JsonProperty("error_description")
    public String errorDesc;

    @JsonProperty("error_uri")
    public String errorUri;
}
