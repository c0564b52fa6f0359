/*
 * Jackson-mapped error with a code and a message. The constructor sets both to empty, so toString
 * of an unset error gives ":" rather than "null:null".
 */
package com.tallavik.android.nabuutility.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Error {
    @JsonProperty("code")
    public String errorCode;
    @JsonProperty("message")
    public String errorMessage;

    public Error()
    {
        errorCode = "";
        errorMessage = "";
    }

    @Override
    public String toString() {
        return errorCode+":"+errorMessage;
    }
}
