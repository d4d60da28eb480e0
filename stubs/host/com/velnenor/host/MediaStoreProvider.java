/*
 * Stand-in for the device's media store (a host part): the `media` provider with image and video
 * rows (_id, _data, datetaken, mime_type) that answers queries with the caller's selection and
 * sort order, enters rows, and opens a row's file (so ContentResolver.loadThumbnail works). As the
 * device's media scanner it enters the file that an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast
 * names. Host.setUp installs it.
 */
package com.velnenor.host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {

    private static final int IMAGES = 1;
    private static final int IMAGE = 2;
    private static final int VIDEOS = 3;
    private static final int VIDEO = 4;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI("media", "*/images/media", IMAGES);
        URIS.addURI("media", "*/images/media/#", IMAGE);
        URIS.addURI("media", "*/video/media", VIDEOS);
        URIS.addURI("media", "*/video/media/#", VIDEO);
    }

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        for (String table : new String[] {"images", "video"}) {
            mDatabase.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " _data TEXT, datetaken INTEGER, mime_type TEXT)");
        }
        return true;
    }

    /** The scanner: a broadcast naming a file enters it into the store. */
    static void registerScanner(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String path = intent.getData().getPath();
                boolean video = path.toLowerCase().endsWith(".mp4");
                Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                try (Cursor known = context.getContentResolver().query(table, null,
                        MediaStore.MediaColumns.DATA + "=?", new String[] {path}, null)) {
                    if (known != null && known.getCount() > 0) {
                        return;
                    }
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                context.getContentResolver().insert(table, values);
            }
        }, filter);
    }

    private static String table(Uri uri) {
        switch (URIS.match(uri)) {
            case IMAGES:
            case IMAGE:
                return "images";
            case VIDEOS:
            case VIDEO:
                return "video";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static boolean isRow(Uri uri) {
        int match = URIS.match(uri);
        return match == IMAGE || match == VIDEO;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (isRow(uri)) {
            return mDatabase.query(table(uri), projection, "_id=?",
                    new String[] {uri.getLastPathSegment()}, null, null, null);
        }
        return mDatabase.query(table(uri), projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("datetaken")) {
            row.put("datetaken", System.currentTimeMillis());
        }
        if (!row.containsKey(MediaStore.MediaColumns.MIME_TYPE) && path != null) {
            row.put(MediaStore.MediaColumns.MIME_TYPE,
                    "images".equals(table(uri)) ? "image/jpeg" : "video/mp4");
        }
        long id = mDatabase.insert(table(uri), null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // For a single-row uri this stub applies only the caller's selection and ignores the row's
        // id, so it can touch every matching row, unlike the platform media store, which limits an
        // item uri to that row; delete below does the same.
        return mDatabase.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabase.delete(table(uri), selection, selectionArgs);
    }

    private String column(Uri uri, String column) {
        try (Cursor row = query(uri, new String[] {column}, null, null, null)) {
            return row != null && row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return isRow(uri) ? column(uri, MediaStore.MediaColumns.MIME_TYPE)
                : "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = isRow(uri) ? column(uri, MediaStore.MediaColumns.DATA) : null;
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
