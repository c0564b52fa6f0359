/*
 * Holds two byte arrays that Jackson annotations map to the JSON fields startTime and data.
 */
package com.tallavik.android.nabuutility.services;

import com.fasterxml.jackson.annotation.JsonProperty;

class SyncPayload
{
	@JsonProperty("startTime")
	byte[] startTime;
	@JsonProperty("data")
	byte[] data;

	private SyncPayload() {}

	SyncPayload(byte b) {
		this();
	}
}
