package com.ixtedex.ringtone.devices;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.android.providers.media.MediaStoreProvider;
import com.ixtedex.ringtone.devices.MainTab.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What a phone gives the tests: mounted storage, the stubs/ media store, a media player that knows
 * every file, and small WAV and MP3 files written here.
 */
public final class PhoneSetup {

    private PhoneSetup() {
    }

    /**
     * Empties the clip folder, mounts storage and registers the media store; the player takes every
     * file as 10 s long.
     */
    public static void setUpPhone() {
        delete(new File(MainTabActivity.shareFolder));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Runs what the main looper has due now, as a phone does between taps. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 16-bit mono PCM at 8000 Hz, written with a hand-made 44-byte header.
     */
    public static File writeWav(File file, int ms) throws IOException {
        int dataSize = 8000 * 2 * ms / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes());
        le(out, 36 + dataSize, 4);
        out.write("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 16000, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.write("data".getBytes());
        le(out, dataSize, 4);
        for (int i = 0; i < dataSize; i++) {
            out.write(i);
        }
        return write(file, out.toByteArray());
    }

    /**
     * MPEG-1 layer III frames at 128 kbit/s and 44100 Hz: 417 bytes and 1152 samples each.
     */
    public static File writeMp3(File file, int frames) throws IOException {
        byte[] data = new byte[417 * frames];
        for (int i = 0; i < frames; i++) {
            data[417 * i] = (byte) 0xff;
            data[417 * i + 1] = (byte) 0xfb;
            data[417 * i + 2] = (byte) 0x90;
        }
        return write(file, data);
    }

    private static File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    /**
     * Adds an external media store row for file; flags are is_ringtone, is_alarm, is_notification
     * and is_music in that order.
     */
    public static Uri addRow(File file, String title, String artist, String album, int... flags) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        String[] names = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_MUSIC};
        for (int i = 0; i < flags.length; i++) {
            values.put(names[i], flags[i]);
        }
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The file's external media store row. */
    public static ContentValues row(File file) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "_data = ?", new String[]{file.getPath()}, null);
        if (!c.moveToFirst()) {
            throw new AssertionError("no row for " + file);
        }
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, values);
        c.close();
        return values;
    }

    /** The number of rows in the external volume. */
    public static int rowCount() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * The first view of the given class in a tree.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
