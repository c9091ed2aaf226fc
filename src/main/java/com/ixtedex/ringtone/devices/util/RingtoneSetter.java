package com.ixtedex.ringtone.devices.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixtedex.ringtone.devices.browser.FileUtils;

import java.io.File;

/**
 * Makes a file the default ringtone, alarm or notification: its media store row gets the matching
 * flag (a row is added when the file has none) and the row's URI becomes the system default.
 */
public class RingtoneSetter {

    public static void setRingtone(Context context, String path) {
        setDefault(context, path, MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE);
    }

    public static void setAlarm(Context context, String path) {
        setDefault(context, path, MediaStore.Audio.Media.IS_ALARM, RingtoneManager.TYPE_ALARM);
    }

    public static void setNotification(Context context, String path) {
        setDefault(context, path, MediaStore.Audio.Media.IS_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION);
    }

    private static void setDefault(Context context, String path, String flag, int type) {
        ContentResolver resolver = context.getContentResolver();
        // The external volume is searched first, then the phone's internal one.
        Uri uri = findRow(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
        if (uri == null) {
            uri = findRow(resolver, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, path);
        }
        ContentValues values = new ContentValues();
        values.put(flag, 1);
        if (uri == null) {
            values.put(MediaStore.Audio.Media.DATA, path);
            values.put(MediaStore.Audio.Media.TITLE,
                    FileUtils.getNameWithoutExtension(new File(path).getName()));
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            resolver.update(uri, values, null, null);
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
    }

    /**
     * The row URI of the file at path in one volume, or null when it has no row there.
     */
    private static Uri findRow(ContentResolver resolver, Uri volume, String path) {
        Cursor c = resolver.query(volume, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? ContentUris.withAppendedId(volume, c.getLong(0)) : null;
        } finally {
            c.close();
        }
    }
}
