/*
 * JSON pair of band ids, band_id_1 and band_id_2, compared field by field with case-insensitive
 * matching.
 */
package com.tallavik.android.nabuutility.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HandShakeModel {
	@JsonProperty("band_id_1")
	public String band_id_1 = "";
	
	@JsonProperty("band_id_2")
	public String band_id_2 = "";

	/**
	 * Uses the usual 31-multiplier combination of the two ids, with a null id contributing 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((band_id_1 == null) ? 0 : band_id_1.hashCode());
		result = prime * result + ((band_id_2 == null) ? 0 : band_id_2.hashCode());
		return result;
	}

	/**
	 * Null and empty ids count as the same, and non-empty ids compare ignoring case, so "AB" with
	 * "" equals "ab" with null. Only objects of exactly the same class compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HandShakeModel other = (HandShakeModel) obj;
		if (TextUtils.isEmpty(band_id_1)) {
			if (!TextUtils.isEmpty(other.band_id_1))
				return false;
		} else if (!band_id_1.equalsIgnoreCase(other.band_id_1))
			return false;
		if (TextUtils.isEmpty(band_id_2)) {
			if (!TextUtils.isEmpty(other.band_id_2))
				return false;
		} else if (!band_id_2.equalsIgnoreCase(other.band_id_2))
			return false;
		return true;
	}
}
