/*
 * Database row for a valid fitness record. getFitness copies a repaired InvalidFitness into one.
 */
package com.tallavik.android.nabuutility.models.db;

/**
 * One five-minute fitness record of a band (cupboard entity, table Fitness). recordTimeStamp is in
 * seconds; a band has one record per time stamp.
 */
public class Fitness {
    public Long _id;
    public String deviceId;
    public long recordTimeStamp;
    public int steps;
    public int calories;
    public int distance;

    public Fitness() {
    }

    /**
     * The valid record made from a repaired invalid one.
     */
    public static Fitness getFitness(InvalidFitness invalidFitness) {
        // _id is left null, so the copy does not carry over the invalid row's id.
        Fitness fitness = new Fitness();
        fitness.deviceId = invalidFitness.deviceId;
        // Copied unchanged, so the invalid record's stamp must already have been turned into
        // seconds. As DataPersistanceService stores it, the stamp holds minutes since the band's
        // counters were reset.
        fitness.recordTimeStamp = invalidFitness.recordTimeStamp;
        fitness.steps = invalidFitness.steps;
        fitness.calories = invalidFitness.calories;
        fitness.distance = invalidFitness.distance;
        return fitness;
    }
}
