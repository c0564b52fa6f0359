/*
 * Plain holder for steps, calories and distance, each -1 until set. NabuFitness fills the three
 * numbers from a raw int array and leaves activeMinutes at its empty default.
 */
package com.tallavik.android.nabuutility.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("record")
public class NabuFitnessData {

	@JsonProperty(value = "steps")
	public int steps = -1;

	@JsonProperty(value = "calories")
	public int calories = -1;

	@JsonProperty(value = "distance")
	public int distance = -1;

	public String activeMinutes = "";

	@Override
	public String toString() {
		return "NabuFitnessData [steps=" + steps + ", calories=" + calories + ", distanceWalked=" + distance
				+ ", activeMinutes=" + activeMinutes + "]";
	}
}
