/*
 * Serves one SQLite table of package names and click times through the content-provider interface,
 * dispatching each call by a URI matcher that tells the whole table (code 1) from a single row
 * addressed by id (code 2). onCreate must run first because it builds the DatabaseHelper that
 * every other method reads from, and the helper opens or creates ad_items.db on first use. Insert
 * accepts only the table URI, while query, update and delete also accept a row URI, whose id
 * becomes an extra _id condition ANDed with any caller selection. After a delete, an update or a
 * successful insert, the provider notifies the URI it was given, and query cursors watch that same
 * URI.
 */
package com.bridario.ad.core;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Exposes the single ad_items table under the authority com.bridario.ad. Each write notifies
 * observers of the URI it was called with.
 */
public class AdContentProvider extends ContentProvider {
    public static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.bridario.ad", "ad_items", 1);
        URI_MATCHER.addURI("com.bridario.ad", "ad_items/#", 2);
    }

    /**
     * Identity map handed to SQLiteQueryBuilder in query, so the column names a caller requests
     * are looked up here.
     */
    public static HashMap<String, String> PROJECTION_MAP;

    static {
        PROJECTION_MAP = new HashMap<>();
        PROJECTION_MAP.put(AdItemsUri._ID, AdItemsUri._ID);
        PROJECTION_MAP.put(AdItemsUri.PACKAGENAME, AdItemsUri.PACKAGENAME);
        PROJECTION_MAP.put(AdItemsUri.CLICKTIME, AdItemsUri.CLICKTIME);
    }

    /**
     * Assigned in onCreate and null before that, so every data method relies on onCreate having
     * run.
     */
    public DatabaseHelper dbHelper;

    public AdContentProvider() {
    }

    /**
     * Skipped when the provider has no context; passing null as the observer means no observer is
     * left out of the notification.
     */
    public final void notifyUriChanged(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        int count;
        switch (match) {
            case 1:
                // With code 1 the caller's selection is used as is, so a null selection deletes
                // every row.
                count = database.delete("ad_items", selection, selectionArgs);
                break;
            case 2:
                // For .../ad_items/7 the path segments are [ad_items, 7], so index 1 is the id;
                // the # pattern only matches a numeric segment.
                String id = uri.getPathSegments().get(1);
                // Example: id 7 with selection packagename=? gives the clause _id=7 AND
                // (packagename=?); the parentheses keep an OR inside the caller's selection from
                // escaping the id filter.
                count = database.delete("ad_items",
                        AdItemsUri._ID + "=" + id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs
                );
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The notification goes out even when count is zero.
        notifyUriChanged(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 1:
                return "vnd.android.cursor.dir/vnd.com.bridario.ad.ad_items";
            case 2:
                return "vnd.android.cursor.item/vnd.com.bridario.ad.ad_items";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Row URIs are rejected because new rows get their id from SQLite.
        if (URI_MATCHER.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues cv;
        if (values != null) {
            cv = new ContentValues(values);
        } else {
            // A null values argument becomes an empty set, so the key check below rejects it
            // instead of failing on null.
            cv = new ContentValues();
        }
        // Both columns must be present as keys; a key that is present but mapped to null still
        // passes this check.
        if (!cv.containsKey(AdItemsUri.CLICKTIME) || !cv.containsKey(AdItemsUri.PACKAGENAME)) {
            throw new SQLException("Value is null !");
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on error instead of throwing, and the rowId check below
        // turns that into an SQLException.
        long rowId = db.insert("ad_items", null, cv);
        if (rowId > 0) {
            Uri resultUri = ContentUris.withAppendedId(AdItemsUri.CONTENT_URI, rowId);
            notifyUriChanged(uri);
            return resultUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        // The database file is not opened here; the helper opens it lazily on the first
        // get...Database call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c = null;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                qb.setTables("ad_items");
                qb.setProjectionMap(PROJECTION_MAP);
                break;
            case 2:
                qb.setTables("ad_items");
                qb.setProjectionMap(PROJECTION_MAP);
                // The builder ANDs this _id condition with the caller's selection when it builds
                // the query.
                qb.appendWhere(AdItemsUri._ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

        if (getContext() != null) {
            // Lets observers of the cursor hear notifyUriChanged calls for this URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        int count;
        switch (match) {
            case 1:
                count = database.update("ad_items", values, selection, selectionArgs);
                break;
            case 2:
                String id = uri.getPathSegments().get(1);
                count = database.update("ad_items", values,
                        AdItemsUri._ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs
                );
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Like delete, this notifies even when no row changed.
        notifyUriChanged(uri);
        return count;
    }

    /**
     * Column names and the table URI shared by the provider and its callers; the trailing comments
     * give each column's Java type.
     */
    public static final class AdItemsUri {
        public static final Uri CONTENT_URI = Uri.parse("content://com.bridario.ad/ad_items");
        public static final String CLICKTIME = "clicktime";//long
        public static final String _ID = "_id";
        public static final String PACKAGENAME = "packagename";//String
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Schema version 2: opening a file created at a lower version runs onUpgrade.
            super(context, "ad_items.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so the row id that insert
            // returns is the _id used in row URIs.
            db.execSQL("CREATE TABLE " + "ad_items" + " (" +
                    AdItemsUri._ID + " INTEGER PRIMARY KEY," +
                    AdItemsUri.PACKAGENAME + " TEXT," +
                    AdItemsUri.CLICKTIME + " INTEGER" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards every stored row and recreates an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + "ad_items");
            onCreate(db);
        }
    }
}
