/*
 * JSON handshake reply with an id and a status, both left at -1 when absent.
 */
package com.tallavik.android.nabuutility.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HandshakeResponse {
	@JsonProperty("handshake_id")
	public int handShakeId = -1;

	@JsonProperty("status")
	public int status = -1;
}
