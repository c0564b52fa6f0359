/*
 * Wraps the single status integer from a JSON reply; it stays -1 when the key is absent.
 */
package com.tallavik.android.nabuutility.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NabuStatus {

    @JsonProperty("status")
    public int status = -1;

}
