/*
 * Same columns as Fitness, kept in their own table.
 */
package com.tallavik.android.nabuutility.models.db;

/**
 * A fitness record the band sent before its clock was set (cupboard entity, table
 * InvalidFitness). NotifyInvalidFitnessTimeService gives it its real time stamp and moves it into
 * Fitness.
 */
public class InvalidFitness {
    public Long _id;
    public String deviceId;
    /**
     * Until it is repaired, this holds minutes since the band's counters were reset, not epoch
     * seconds.
     */
    public long recordTimeStamp;
    public int steps;
    public int calories;
    public int distance;

    public InvalidFitness() {
    }
}
