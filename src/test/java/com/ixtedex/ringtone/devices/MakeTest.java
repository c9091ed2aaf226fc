/*
 * Tests the Make screen's list of external audio rows: what each row shows, its type icon, and the
 * per-row menu for setting defaults and deleting. Unlike the Library tab, it lists external rows
 * of any extension and leaves internal rows out. The addRow ints are the ringtone, alarm,
 * notification and music flags. When several are set, the icon and the delete title follow the
 * first one in that order.
 */
package com.ixtedex.ringtone.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtedex.ringtone.devices.MainTab.FileViewFragmentActivity;
import com.ixtedex.ringtone.devices.MainTab.MainTabActivity;
import com.ixtedex.ringtone.devices.MainTab.MakeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MakeTest {

    private final File music = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Music");
    /**
     * Set by open(), together with list, which has to run after the rows are added.
     */
    private MakeActivity make;
    private ListView list;

    @Before
    public void setUp() {
        PhoneSetup.setUpPhone();
    }

    private void open() {
        make = Robolectric.buildActivity(MakeActivity.class).setup().get();
        list = (ListView) make.findViewById(R.id.listview_library);
        shadowOf(list).populateItems();
    }

    private View row(int position) {
        return list.getChildAt(position);
    }

    private int icon(int position) {
        // Type icons are row backgrounds, and the shadow gives the resource id each was made from.
        return shadowOf(row(position).findViewById(R.id.row_icon).getBackground()).getCreatedFromResId();
    }

    /** Opens a row's menu and taps one of its entries. */
    private void menu(int position, int entry) {
        row(position).findViewById(R.id.img_menu).performClick();
        // The menu is an alert dialog, and its entries are found by view id.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(entry).performClick();
        PhoneSetup.idle();
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The list is laid out again after the dialog's action, so row views and counts match the
        // changed rows.
        PhoneSetup.idle();
        shadowOf(list).populateItems();
    }

    private static boolean hasRow(Uri uri) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, null, null, null);
        // A deleted row gives an empty cursor, so moveToFirst is false.
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    @Test
    public void listsEveryExternalAudioRowWithTitleArtistAlbumAndTypeIcon() throws Exception {
        PhoneSetup.addRow(PhoneSetup.writeWav(new File(music, "a.wav"), 100), "Alpha", "Ann", "First", 1, 0, 0, 0);
        // b.ogg is listed here although the Library tab drops it, and the internal row is not
        // listed.
        PhoneSetup.addRow(new File(music, "b.ogg"), "Beta", "Bob", "Second", 0, 0, 0, 1);
        ContentValues internal = new ContentValues();
        internal.put(MediaStore.Audio.Media.DATA, "/system/media/c.ogg");
        internal.put(MediaStore.Audio.Media.TITLE, "Internal");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, internal);
        open();

        assertEquals(2, list.getCount());
        assertEquals("Alpha", ((TextView) row(0).findViewById(R.id.row_title)).getText().toString());
        assertEquals("Ann", ((TextView) row(0).findViewById(R.id.row_artist)).getText().toString());
        assertEquals("First", ((TextView) row(0).findViewById(R.id.row_album)).getText().toString());
        // Alpha has only the ringtone flag and gets the phone icon. Beta has only music and gets
        // the music icon.
        assertEquals(R.drawable.ic_phone_pell, icon(0));
        assertEquals("Beta", ((TextView) row(1).findViewById(R.id.row_title)).getText().toString());
        assertEquals(R.drawable.ic_music, icon(1));
    }

    @Test
    public void rowMenuSetsTheDefaultRingtoneAndAlarm() throws Exception {
        File song = PhoneSetup.writeWav(new File(music, "song.wav"), 100);
        Uri uri = PhoneSetup.addRow(song, "Song", "Ann", "First", 0, 0, 0, 1);
        open();

        menu(0, R.id.set_Ringtones);
        // The default points at the existing row, not a new one, so the uri equals the one addRow
        // returned.
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(make, RingtoneManager.TYPE_RINGTONE));
        assertEquals(make.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
        shadowOf(list).populateItems();
        // After the list is laid out again, the row carries the ringtone flag and shows the phone
        // icon instead of music.
        assertEquals(R.drawable.ic_phone_pell, icon(0));

        menu(0, R.id.set_alarm);
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(make, RingtoneManager.TYPE_ALARM));
        assertEquals(1, (int) PhoneSetup.row(song).getAsInteger("is_alarm"));
        assertEquals(make.getString(R.string.default_alarm_success_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksFirstAndCancelKeepsTheFile() throws Exception {
        File song = PhoneSetup.writeWav(new File(music, "song.wav"), 100);
        Uri uri = PhoneSetup.addRow(song, "Song", "Ann", "First", 0, 0, 0, 1);
        open();

        menu(0, R.id.delete);
        // Cancel leaves both the file and the row.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(song.exists());
        assertTrue(hasRow(uri));

        menu(0, R.id.delete);
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(song.exists());
        // Confirm removes both the file on disk and its media row.
        assertFalse(hasRow(uri));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void deletesARowThatSettingAClipAsRingtoneAdded() throws Exception {
        // The clip starts with no media row. The test expects the ringtone action in My Files to
        // add one, which is why the Make list then shows it.
        File clip = PhoneSetup.writeMp3(new File(MainTabActivity.shareFolder, "clip.mp3"), 10);
        FileViewFragmentActivity myFiles = Robolectric.buildActivity(FileViewFragmentActivity.class).setup().get();
        ListView clips = (ListView) myFiles.findViewById(R.id.file_path_list);
        shadowOf(clips).populateItems();
        clips.getChildAt(0).findViewById(R.id.file_menu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.set_Ringtones).performClick();
        open();

        menu(0, R.id.delete);
        // Deleting that added row removes the clip file too.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(clip.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void iconAndDeleteTitleTakeTheFirstTypeInTheOrderRingtoneAlarmNotificationMusic() {
        // Row i sets the flags from position i on: row 0 has all four and row 3 music only. Row 4
        // has none, so it still gets the music icon but the generic audio title.
        int[][] flags = {{1, 1, 1, 1}, {0, 1, 1, 1}, {0, 0, 1, 1}, {0, 0, 0, 1}, {0, 0, 0, 0}};
        int[] icons = {R.drawable.ic_phone_pell, R.drawable.ic_alarm_pell, R.drawable.ic_msg_pell,
                R.drawable.ic_music, R.drawable.ic_music};
        int[] titles = {R.string.delete_ringtone, R.string.delete_alarm, R.string.delete_notification,
                R.string.delete_music, R.string.delete_audio};
        for (int i = 0; i < flags.length; i++) {
            PhoneSetup.addRow(new File(music, i + ".wav"), "T" + i, "Ann", "First", flags[i]);
        }
        open();
        for (int i = 0; i < flags.length; i++) {
            assertEquals(icons[i], icon(i));
            menu(i, R.id.delete);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(make.getString(titles[i]), shadowOf(confirm).getTitle().toString());
            // Dismissed so that dialogs do not pile up over the list from row to row.
            confirm.dismiss();
        }
    }

    @Test
    public void deleteMessageTellsTheAppsOwnClipsFromOtherFiles() {
        // Both rows are ringtones, so only the artist can choose the message. The editor writes
        // this artist into the clips it saves.
        PhoneSetup.addRow(new File(music, "own.wav"), "Own", "Ringtone Maker", "", 1, 0, 0, 0);
        PhoneSetup.addRow(new File(music, "other.wav"), "Other", "Ann", "", 1, 0, 0, 0);
        open();
        menu(0, R.id.delete);
        assertEquals(make.getString(R.string.confirm_delete_ringdroid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        menu(1, R.id.delete);
        assertEquals(make.getString(R.string.confirm_delete_non_ringdroid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
