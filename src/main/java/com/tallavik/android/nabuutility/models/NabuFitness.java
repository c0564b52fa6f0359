/*
 * Holds one fitness record from JSON. When Jackson passes the data array to setRawData, the array
 * is kept and also unpacked into a NabuFitnessData, so fitness stays null until that key is read.
 */
package com.tallavik.android.nabuutility.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class NabuFitness {

	@JsonProperty("record_time")
	public long record_time = -1;

	@JsonProperty("band_id")
	public String band_id = "";

	@JsonProperty("model")
	public String model = "";

	private int[] data = new int[4];

	public NabuFitnessData fitness;

	@JsonProperty("data")
	public void setRawData(int[] _data) {
		data = _data;
		fitness = getNabuData(_data);
	}

	public NabuFitness() {
	}

	/**
	 * Takes index 0 as steps, 2 as calories and 3 as distance; an array shorter than four elements
	 * throws. For {1200, 7, 85, 900} the result is steps 1200, calories 85, distance 900.
	 */
	private NabuFitnessData getNabuData(int[] rawData) {
		if (rawData == null) {
			return null;
		}
		NabuFitnessData nabuFitData = new NabuFitnessData();

		// Raw data from band for steps: number of steps
		nabuFitData.steps = rawData[0];

		// rawData[1] is skipped

		nabuFitData.calories = rawData[2];

		nabuFitData.distance = rawData[3];

		return nabuFitData;
	}

	@Override
	public String toString() {
		return "NabuFitness [bandId=" + band_id + ", model=" + model + ", fitness=" + fitness.toString() + "]";
	}
}
