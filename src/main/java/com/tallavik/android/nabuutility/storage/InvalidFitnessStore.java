/*
 * Keeps InvalidFitness records using the same pattern as the fitness store. There is one lazily
 * built instance over NabuDatabaseHelper's database, Cupboard queries by deviceId ordered by
 * recordTimeStamp, and a save that reuses the _id of the row with the same deviceId and
 * recordTimeStamp. This store can also remove all records of one device, and its single-row lookup
 * is private, used only by save. Errors are printed and turned into null or 0.
 */
package com.tallavik.android.nabuutility.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tallavik.android.nabuutility.models.db.InvalidFitness;

import java.util.List;

public class InvalidFitnessStore {
    public SQLiteDatabase database;
    static InvalidFitnessStore instance = null;
    Class<InvalidFitness> entityClass;

    private InvalidFitnessStore(Context context) {
        database = NabuDatabaseHelper.getInstance(context).getReadableDatabase();
        entityClass = InvalidFitness.class;
    }

    public static InvalidFitnessStore getInstance(Context context) {
        if (instance == null) {
            synchronized (InvalidFitnessStore.class) {
                if (instance == null) {
                    instance = new InvalidFitnessStore(context);
                }
            }
        }
        return instance;
    }

    private InvalidFitness findByDeviceAndTime(String deviceId, long timestamp){
        InvalidFitness entity = null;
        try {
            nl.qbusict.cupboard.DatabaseCompartment.QueryBuilder<InvalidFitness> queryBuilder = nl.qbusict.cupboard.CupboardFactory.cupboard().withDatabase(database)
                    .query(entityClass).withSelection("deviceId=? and recordTimeStamp=?", deviceId, String.valueOf(timestamp));
            entity = queryBuilder.query().get();
        } catch (Exception e){
            e.printStackTrace();
        }
        return entity;
    }

    public final List<InvalidFitness> findByDeviceId(String deviceId){
        List<InvalidFitness> entity = null;
        try {
            nl.qbusict.cupboard.DatabaseCompartment.QueryBuilder<InvalidFitness> queryBuilder = nl.qbusict.cupboard.CupboardFactory.cupboard().withDatabase(database)
                    .query(entityClass).withSelection("deviceId=?", deviceId);
            // order results by timestamp
            queryBuilder.orderBy("recordTimeStamp");
            entity = queryBuilder.query().list();
        } catch (Exception e){
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Deletes directly through SQLiteDatabase, taking the table name from Cupboard's mapping of
     * InvalidFitness, and returns the number of rows removed: 0 if none matched or the delete
     * threw.
     */
    public final int deleteByDeviceId(String deviceId){
        int val = 0;
        try{
            val = database.delete(nl.qbusict.cupboard.CupboardFactory.cupboard().getTable(InvalidFitness.class)
                    , "deviceId=?", new String[] {deviceId});
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return val;
    }

    public final long save(InvalidFitness entity) {
        long val = 0;
        try{
            // Reusing the found _id makes put replace the earlier row for that device and time
            // instead of adding a second one.
            InvalidFitness entity2 =  findByDeviceAndTime(entity.deviceId, entity.recordTimeStamp);
            if (entity2 != null){
                entity._id = entity2._id;
            }
            val = nl.qbusict.cupboard.CupboardFactory.cupboard().withDatabase(database).put(entity);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return val;
    }
}
