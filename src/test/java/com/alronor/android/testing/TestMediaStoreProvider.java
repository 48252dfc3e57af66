/*
 * An in-memory SQLite database built in onCreate holds one table per media kind. Every resolver
 * call maps its URI to a table name and passes its arguments straight to the matching
 * SQLiteDatabase call, so rows live only until shutdown closes the database.
 */
package com.alronor.android.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The device's media store for tests (the test host has none): register it with
 * {@code Robolectric.setupContentProvider(TestMediaStoreProvider.class, MediaStore.AUTHORITY)},
 * then insert rows (_data, date_added, duration) into the image and video tables through the
 * content resolver; queries honour projection, selection and sort order.
 */
public class TestMediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider instance starts with empty
        // tables.
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (" + MediaStore.MediaColumns._ID + " INTEGER PRIMARY KEY, "
                    + MediaStore.MediaColumns.DATA + " TEXT, " + MediaStore.MediaColumns.DATE_ADDED + " INTEGER, "
                    + MediaStore.Video.VideoColumns.DURATION + " INTEGER)");
        }
        return true;
    }

    /** content://media/external/images/media → images, .../video/media → video. */
    private static String table(Uri uri) {
        String kind = uri.getPathSegments().get(1);
        if (kind.equals("images") || kind.equals("video")) {
            return kind;
        }
        throw new IllegalArgumentException("unknown media table " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Grouping and having are always null; only projection, selection, its arguments and sort
        // order reach SQLite.
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the table URI, so the third row put into an empty images
        // table comes back as .../images/media/3.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
