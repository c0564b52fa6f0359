/*
 * SQLiteOpenHelper for the "nabu_data.db" database at schema version 2, with tables managed by
 * Cupboard. The static block registers Fitness and InvalidFitness when the class loads, before any
 * helper exists, so the onCreate and onUpgrade callbacks have Cupboard create or upgrade tables
 * for those entities.
 */
package com.tallavik.android.nabuutility.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallavik.android.nabuutility.models.db.Fitness;
import com.tallavik.android.nabuutility.models.db.InvalidFitness;

public final class NabuDatabaseHelper extends SQLiteOpenHelper {

    static {
        //Register entities here
        nl.qbusict.cupboard.CupboardFactory.cupboard().register(Fitness.class);
        nl.qbusict.cupboard.CupboardFactory.cupboard().register(InvalidFitness.class);
    }

    private static NabuDatabaseHelper instance = null;

    private NabuDatabaseHelper(Context context) {
        // Raising the version above 2 makes databases that already exist go through onUpgrade on
        // their next open.
        super(context, "nabu_data.db", null, 2);
    }

    /**
     * Synchronized so concurrent first calls share one helper; only the first call's context
     * builds it, and later context arguments are not used.
     */
    public static synchronized NabuDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NabuDatabaseHelper(context);
        }

        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        nl.qbusict.cupboard.CupboardFactory.cupboard().withDatabase(db).createTables();
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cupboard upgrades tables for the registered entities whatever the old and new version
        // numbers are.
        nl.qbusict.cupboard.CupboardFactory.cupboard().withDatabase(db).upgradeTables();
    }
}
