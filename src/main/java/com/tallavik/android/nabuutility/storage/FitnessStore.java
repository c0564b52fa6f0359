/*
 * Reads and writes Fitness records through the Cupboard library, on the database taken from
 * NabuDatabaseHelper when the single instance is first built. Lookups filter by deviceId, by a
 * recordTimeStamp range, or both, and return lists in ascending recordTimeStamp order. Before
 * writing, save looks for a row with the same deviceId and recordTimeStamp and reuses its _id, so
 * that pair acts as a key and saving again replaces the row rather than duplicating it. Each
 * method catches its own exceptions, prints them and returns null or 0.
 */
package com.tallavik.android.nabuutility.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallavik.android.nabuutility.models.db.Fitness;

import java.util.List;

public class FitnessStore {
    public SQLiteDatabase database;
    static FitnessStore instance = null;
    Class<Fitness> entityClass;

    private FitnessStore(Context context) {
        database = NabuDatabaseHelper.getInstance(context).getReadableDatabase();
        entityClass = Fitness.class;
    }

    /**
     * The context matters only on the first call; later calls return the instance built then,
     * whatever context they pass.
     */
    public static FitnessStore getInstance(Context context) {
        if (instance == null) {
            synchronized (FitnessStore.class) {
                if (instance == null) {
                    instance = new FitnessStore(context);
                }
            }
        }
        return instance;
    }

    public final Fitness findByDeviceAndTime(String deviceId, long timestamp){
        Fitness entity = null;
        try {
            nl.qbusict.cupboard.DatabaseCompartment.QueryBuilder<Fitness> queryBuilder = nl.qbusict.cupboard.CupboardFactory.cupboard().withDatabase(database)
                    .query(entityClass).withSelection("deviceId=? and recordTimeStamp=?", deviceId, String.valueOf(timestamp));
            // get() yields the first matching row, or null when none exists; save relies on that
            // null.
            entity = queryBuilder.query().get();
        } catch (Exception e){
            e.printStackTrace();
        }
        return entity;
    }

    public final List<Fitness> findByDeviceId(String deviceId){
        List<Fitness> entity = null;
        try {
            nl.qbusict.cupboard.DatabaseCompartment.QueryBuilder<Fitness> queryBuilder = nl.qbusict.cupboard.CupboardFactory.cupboard().withDatabase(database)
                    .query(entityClass).withSelection("deviceId=?", deviceId);
            // order results by timestamp
            queryBuilder.orderBy("recordTimeStamp");
            entity = queryBuilder.query().list();
        } catch (Exception e){
            e.printStackTrace();
        }
        return entity;
    }

    public final List<Fitness> findInTimeRange(long start, long end){
        List<Fitness> entity = null;
        try {
            // The range is half-open, with start included and end excluded, so adjacent ranges
            // such as [0,1000) and [1000,2000) never return the same record twice; the timestamps
            // are bound as strings.
            nl.qbusict.cupboard.DatabaseCompartment.QueryBuilder<Fitness> queryBuilder = nl.qbusict.cupboard.CupboardFactory.cupboard().withDatabase(database)
                    .query(entityClass).withSelection("recordTimeStamp>=? and recordTimeStamp<?", String.valueOf(start), String.valueOf(end));
            // order results by timestamp
            queryBuilder.orderBy("recordTimeStamp");
            entity = queryBuilder.query().list();
        } catch (Exception e){
            e.printStackTrace();
        }
        return entity;
    }

    public final List<Fitness> findByDeviceInTimeRange(long start, long end, String deviceId){
        List<Fitness> entity = null;
        try {
            nl.qbusict.cupboard.DatabaseCompartment.QueryBuilder<Fitness> queryBuilder = nl.qbusict.cupboard.CupboardFactory.cupboard().withDatabase(database)
                    .query(entityClass).withSelection("deviceId=? and recordTimeStamp>=? and recordTimeStamp<?", deviceId, String.valueOf(start), String.valueOf(end));
            // order results by timestamp
            queryBuilder.orderBy("recordTimeStamp");
            entity = queryBuilder.query().list();
        } catch (Exception e){
            e.printStackTrace();
        }
        return entity;
    }

    public final long save(Fitness entity) {
        long val = 0;
        try{
            // If device A at time 1000 already has a row with _id 4, the entity takes _id 4 and
            // put overwrites that row; otherwise put inserts a new row and returns its id.
            Fitness entity2 =  findByDeviceAndTime(entity.deviceId, entity.recordTimeStamp);
            if (entity2 != null){
                entity._id = entity2._id;
            }
            val = nl.qbusict.cupboard.CupboardFactory.cupboard().withDatabase(database).put(entity);
        }
        catch(Exception e){
            // On any failure, including a null entity, the trace is printed and 0 is returned.
            e.printStackTrace();
        }
        return val;
    }
}
