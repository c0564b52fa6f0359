/*
 * Opens NabuDatabase.db at schema version 1 through one process-wide helper, and creates the
 * asset, Settings and notification tables on first open; AssetContentProvider reads and writes the
 * asset table through it.
 */
package com.tallavik.android.nabuutility.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class NabuDatabaseHelper2 extends SQLiteOpenHelper {
    private static String DB_NAME = "NabuDatabase.db";
    private static NabuDatabaseHelper2 instance = null;

    private NabuDatabaseHelper2(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Synchronized so that two threads calling at once still share one helper; the first caller's
     * context is the one kept.
     */
    public static synchronized NabuDatabaseHelper2 getInstance(Context context) {
        if (instance == null) {
            instance = new NabuDatabaseHelper2(context);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // The three CREATE TABLE statements share one transaction. If any of them throws,
            // setTransactionSuccessful is skipped, so none of them is committed here, and the
            // exception is printed rather than rethrown.
            sqLiteDatabase.beginTransaction();

            sqLiteDatabase.execSQL("CREATE TABLE asset (    \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,    \"name\" TEXT,    \"icon_res_id\" TEXT);");
            sqLiteDatabase.execSQL("CREATE TABLE \"Settings\" (    \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,    \"name\" TEXT,    \"value\" TEXT);");
            sqLiteDatabase.execSQL("CREATE TABLE notification (    \"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,    \"icon_res_id\" TEXT,    \"text1\" TEXT,    \"text2\" TEXT,    \"type\" INTEGER, "
                    + "    \"priority\" INTEGER,    \"date_created\" INTEGER,    \"date_modified\" INTEGER);");

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int old_version, int new_version) {
    }
}
