/*
 * Target values for steps, calories, distance and sleep read from JSON, each staying -1 when its
 * key is absent. The record root name only takes effect when the mapper wraps or unwraps root
 * values.
 */
package com.tallavik.android.nabuutility.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName("record")
public class NabuGoal {

	@JsonProperty("steps")
	public int steps = -1;

	@JsonProperty("calories")
	public int calories = -1;

	@JsonProperty("distance")
	public int distance = -1;

	@JsonProperty("sleep")
	public int sleep = -1;

	@Override
	public String toString() {
		return "NabuFitnessData [steps=" + steps + ", calories=" + calories + ", distance=" + distance +
				", sleep=" + sleep + "]";
	}
}
