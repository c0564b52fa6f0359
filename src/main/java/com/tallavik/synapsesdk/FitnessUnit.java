package com.tallavik.synapsesdk;

/**
 * Undefined is the first constant, so its ordinal is 0.
 */
public enum FitnessUnit {
	/**
	 * Units of fitness describe present a set range of possible units. Fitness units
	 * may be used to covert weight, height, and other stats to a unit of measure of
	 * the user's choice.
	 */
	Undefined,
	
	/** Metric units */
	Metric,
	
	/**
	 * American Units (USC) This measurement system is based on the more historic "English
	 * units" system of measurement. (For example, 254 cm = 100 in; 31 °C = 88 °F.)
	 */
	Imperial
}
