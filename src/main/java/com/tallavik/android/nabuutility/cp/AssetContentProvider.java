/*
 * Exposes the asset table of NabuDatabaseHelper2's database to other components through a
 * ContentProvider. Every call first matches the URI against URI_MATCHER. The collection path gives
 * code 1, a numeric row id gives 2, a name gives 3 and an icon_res_id gives 4, and each code
 * becomes a WHERE clause on the same table. The helper is fetched once in onCreate and shared by
 * all later calls. Reads attach a notification URI to the cursor and writes call notifyChange, so
 * observers of the touched URI learn of changes.
 */
package com.tallavik.android.nabuutility.cp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.storage.NabuDatabaseHelper2;

import java.util.HashMap;

public class AssetContentProvider extends ContentProvider {
    /**
     * The authority is the utility package name followed by a fixed suffix, so every URI and every
     * matcher pattern below changes if AppConstants.utilityPackageName does; it must equal the
     * authority the provider is registered under.
     */
    private static final String AUTHORITY = NabuUtility.concatToString(new Object[]{AppConstants.utilityPackageName, ".cp.assetcontentprovider"});
    public static final Uri ASSET_URI = Uri.parse("content://" + AUTHORITY + "/asset");
    /**
     * "asset".toLowerCase() is still "asset", so this URI has the same value as ASSET_URI.
     */
    public static final Uri ASSET_LOWERCASE_URI = Uri.parse("content://" + AUTHORITY + "/" + "asset".toLowerCase());
    /**
     * A base only: callers append one segment, e.g. .../asset/name/Home, which the matcher gives
     * code 3; the bare base matches no pattern and is rejected.
     */
    public static final Uri ASSET_NAME_URI = Uri.parse("content://" + AUTHORITY + "/" + "asset".toLowerCase() + "/name");
    public static final Uri ASSET_ICON_RES_ID_URI = Uri.parse("content://" + AUTHORITY + "/" + "asset".toLowerCase() + "/icon_res_id");
    /**
     * -1 is the code returned when no pattern matches, which sends every method to its default
     * branch and an IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    /**
     * Maps each column a caller may request to itself; query applies it only to the collection URI
     * (code 1).
     */
    private static HashMap<String, String> PROJECTION_MAP;
    private NabuDatabaseHelper2 dbHelper;

    static {
        URI_MATCHER.addURI(AUTHORITY, "asset".toLowerCase(), 1);
        // # accepts digits only, so the id segment reaches the SQL text as a number; * accepts any
        // single segment, which is why codes 3 and 4 escape it before use.
        URI_MATCHER.addURI(AUTHORITY, "asset".toLowerCase() + "/#", 2);
        URI_MATCHER.addURI(AUTHORITY, "asset".toLowerCase() + "/name/*", 3);
        URI_MATCHER.addURI(AUTHORITY, "asset".toLowerCase() + "/icon_res_id/*", 4);
        PROJECTION_MAP = new HashMap<>();
        PROJECTION_MAP.put("_id", "_id");
        PROJECTION_MAP.put("name", "name");
        PROJECTION_MAP.put("icon_res_id", "icon_res_id");
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = NabuDatabaseHelper2.getInstance(getContext());
        // Returning false reports the provider as failed to load, instead of failing later with a
        // NullPointerException on the first call.
        return this.dbHelper != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        Cursor c;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                qb.setTables("asset");
                qb.setProjectionMap(PROJECTION_MAP);
                break;
            case 2:
                qb.setTables("asset");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case 3:
                qb.setTables("asset");
                // For .../asset/name/O'Neil, get(2) is O'Neil and sqlEscapeString yields
                // 'O''Neil', so the quote stays inside the literal.
                qb.appendWhere("name=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case 4:
                qb.setTables("asset");
                qb.appendWhere("icon_res_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // With no sort order from the caller, rows come back in ascending _id order.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id ASC";
        } else {
            orderBy = sortOrder;
        }
        c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Registers the cursor for change notices on the queried URI, matching the notifyChange
        // calls in insert, update and delete.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
                return NabuUtility.concatToString(new Object[]{"vnd.android.cursor.dir/vnd.", AppConstants.utilityPackageName, ".cp.asset"});
            case 2:
                return NabuUtility.concatToString(new Object[]{"vnd.android.cursor.item/vnd.", AppConstants.utilityPackageName, ".cp.asset"});
            case 3:
                return NabuUtility.concatToString(new Object[]{"vnd.android.cursor.item/vnd.", AppConstants.utilityPackageName, ".cp.asset"});
            case 4:
                return NabuUtility.concatToString(new Object[]{"vnd.android.cursor.item/vnd.", AppConstants.utilityPackageName, ".cp.asset"});
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // Copies the caller's values so the passed object is never changed; a null argument
        // becomes an empty set.
        ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
        // Only the collection URI accepts inserts; a URI carrying an id, name or icon_res_id is
        // rejected.
        if (URI_MATCHER.match(uri) == 1) {
            long rowId = db.insert("asset", "asset", values);
            // SQLiteDatabase.insert returns -1 on failure, which falls through to the
            // SQLException; on success a new id such as 12 gives .../asset/12, and that row URI is
            // the one notified.
            if (rowId > 0) {
                Uri _uri = ContentUris.withAppendedId(ASSET_URI, rowId);
                getContext().getContentResolver().notifyChange(_uri, null);
                return _uri;
            }
            throw new SQLException("Failed to insert row into " + uri);
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                count = db.delete("asset", where, whereArgs);
                break;
            case 2:
                String rowId = uri.getPathSegments().get(1);
                StringBuilder append = new StringBuilder("_id=").append(rowId);
                // The caller's where is wrapped in parentheses and ANDed after the id. For
                // example, id 5 with where "name=?" gives _id=5 AND (name=?), so an OR inside it
                // cannot widen the delete beyond row 5.
                String str = TextUtils.isEmpty(where) ? "" : " AND (" + where + ")";
                count = db.delete("asset", append.append(str).toString(), whereArgs);
                break;
            case 3:
                String assetName = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                StringBuilder append2 = new StringBuilder("name=").append(assetName);
                String str2 = TextUtils.isEmpty(where) ? "" : " AND (" + where + ")";
                count = db.delete("asset", append2.append(str2).toString(), whereArgs);
                break;
            case 4:
                String assetIconResId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                StringBuilder append3 = new StringBuilder("icon_res_id=").append(assetIconResId);
                String str3 = TextUtils.isEmpty(where) ? "" : " AND (" + where + ")";
                count = db.delete("asset", append3.append(str3).toString(), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Notifies on the URI that was passed in, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Builds the same WHERE clause per code as delete and passes values through unchanged; the
     * count is the number of rows SQLite changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                count = db.update("asset", values, where, whereArgs);
                break;
            case 2:
                String rowId = uri.getPathSegments().get(1);
                StringBuilder append = new StringBuilder("_id=").append(rowId);
                String str = TextUtils.isEmpty(where) ? "" : " AND (" + where + ")";
                count = db.update("asset", values, append.append(str).toString(), whereArgs);
                break;
            case 3:
                String assetName = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                StringBuilder append2 = new StringBuilder("name=").append(assetName);
                String str2 = TextUtils.isEmpty(where) ? "" : " AND (" + where + ")";
                count = db.update("asset", values, append2.append(str2).toString(), whereArgs);
                break;
            case 4:
                String assetIconResId = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                StringBuilder append3 = new StringBuilder("icon_res_id=").append(assetIconResId);
                String str3 = TextUtils.isEmpty(where) ? "" : " AND (" + where + ")";
                count = db.update("asset", values, append3.append(str3).toString(), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
