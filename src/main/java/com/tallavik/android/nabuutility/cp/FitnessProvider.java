/*
 * A ContentProvider that holds no data and touches no storage. Each method returns a constant, so
 * any resolver call on its authority succeeds but yields nothing, and query returns null rather
 * than an empty cursor.
 */
package com.tallavik.android.nabuutility.cp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.NabuUtility;

/**
 * AUTHORITY is public and built at class load from AppConstants.utilityPackageName plus a fixed
 * suffix; other code must use this same value, and it must match the authority the provider is
 * registered under.
 */
public class FitnessProvider extends ContentProvider {
    /*
     * Define an implementation of ContentProvider that stubs out
     * all methods
     */
    public static final String AUTHORITY =
            NabuUtility.concatToString(new Object[]{AppConstants.utilityPackageName, ".network.sync.fitness.syncadapter"});
    /*
     * Always return true, indicating that the
     * provider loaded correctly.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /*
     * Return no type for MIME type
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /*
     * query() always returns no results
     *
     */
    @Override
    public Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    /*
     * insert() always returns null (no URI)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /*
     * delete() always returns "no rows affected" (0)
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /*
     * update() always returns "no rows affected" (0)
     */
    @Override
    public int update(
            Uri uri,
            ContentValues values,
            String selection,
            String[] selectionArgs) {
        return 0;
    }
}
