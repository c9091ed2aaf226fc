// Stand-in for the device's media store (a phone has the real one): a small SQLite-backed provider
// for the "media" authority, serving content://media/external/audio/media and
// content://media/internal/audio/media, and their /<id> rows. Only the start command and the tests
// register it; the app's manifest does not.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] VOLUMES = {"external", "internal"};
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (String volume : VOLUMES) {
            matcher.addURI("media", volume + "/audio/media", AUDIO);
            matcher.addURI("media", volume + "/audio/media/#", AUDIO_ID);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name keeps the database in memory: a new phone's store starts empty.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String volume : VOLUMES) {
                    // Only these columns exist, far fewer than Android's audio table has, so a
                    // query or insert naming another column such as mime_type or duration fails
                    // here.
                    db.execSQL("CREATE TABLE " + volume + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " _data TEXT, title TEXT, title_key TEXT, artist TEXT, album TEXT,"
                            + " is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                            + " is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The volume's table name; throws for a URI this store does not serve. */
    private static String table(Uri uri) {
        if (matcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return uri.getPathSegments().get(0);
    }

    private static String where(Uri uri, String selection) {
        return matcher.match(uri) == AUDIO_ID
                ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return matcher.match(uri) == AUDIO_ID
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(table(uri), projection,
                where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return matcher.match(uri) == UriMatcher.NO_MATCH ? null : "audio/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("title_key") && row.getAsString("title") != null) {
            // title_key is the plainly lower-cased title here; Android's store derives it with
            // MediaStore.Audio.keyFor, which gives a collation key.
            row.put("title_key", row.getAsString("title").toLowerCase(Locale.ROOT));
        }
        // As a phone's store does, a missing artist or album reads "<unknown>".
        for (String column : new String[]{"artist", "album"}) {
            if (row.getAsString(column) == null) {
                row.put(column, MediaStore.UNKNOWN_STRING);
            }
        }
        long id = helper.getWritableDatabase().insert(table(uri), null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values,
                where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri),
                where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** Opens the file a row's _data names. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        try {
            if (matcher.match(uri) != AUDIO_ID || !c.moveToFirst()) {
                throw new FileNotFoundException("No row for " + uri);
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        } finally {
            c.close();
        }
    }
}
