/*
 * Robolectric tests for the My files screen, reached from the home screen's button, which lists
 * the WAV and MP3 clips in the share folder. Each test writes clips with PhoneSetup, opens the
 * screen and drives its rows: taps play, pause and switch clips, and the row menu renames, sets
 * ringtone or alarm, edits or deletes. Results are read from row icons and texts, dialogs, toasts,
 * the media store and the activity's private player field. The adapter's playing position and play
 * state are static, so setUp resets them before each test.
 */
package com.ixtedex.ringtone.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtedex.ringtone.devices.MainTab.FileListAdapter;
import com.ixtedex.ringtone.devices.MainTab.FileViewFragmentActivity;
import com.ixtedex.ringtone.devices.MainTab.MainActivity;
import com.ixtedex.ringtone.devices.MainTab.MainTabActivity;
import com.ixtedex.ringtone.devices.browser.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFilesTest {

    private final File folder = new File(MainTabActivity.shareFolder);
    private ActivityController<FileViewFragmentActivity> screen;
    private FileViewFragmentActivity myFiles;
    private ListView list;

    @Before
    public void setUp() {
        PhoneSetup.setUpPhone();
        // Static adapter state outlives an activity, so without this reset a row marked in one
        // test would stay marked in the next.
        FileListAdapter.setPlayingPosition(-1);
        FileListAdapter.setPlayState(1);
    }

    /** Opens My files from the home screen's button. */
    private void open() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_my).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The screen is built from the intent the home button started, so it gets the same extras
        // a real launch would.
        screen = Robolectric.buildActivity(FileViewFragmentActivity.class, intent).setup();
        myFiles = screen.get();
        list = (ListView) myFiles.findViewById(R.id.file_path_list);
        // The shadow list only has child views after populateItems, and row lookups below read
        // those children.
        shadowOf(list).populateItems();
    }

    private int position(String name) {
        // The activity's static file list gives the order the rows are shown in, so a clip's index
        // there is its row position.
        List<FileInfo> files = FileViewFragmentActivity.files;
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).fileName.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private View row(String name) {
        // Repopulating first picks up any new listing after a rename or delete, before the index
        // is used to find the row.
        shadowOf(list).populateItems();
        return list.getChildAt(position(name));
    }

    private int icon(String name) {
        // Returns the drawable resource the icon background was made from: in these tests ic_stop
        // while playing, ic_play when paused and ic_pell otherwise.
        return shadowOf(row(name).findViewById(R.id.file_icon).getBackground()).getCreatedFromResId();
    }

    private void tap(String name) {
        list.performItemClick(row(name), position(name), 0);
    }

    private MediaPlayer player() {
        // Read by reflection; null whenever the screen holds no player.
        return ReflectionHelpers.getField(myFiles, "mediaPlayer");
    }

    private void menu(String name, int entry) {
        row(name).findViewById(R.id.file_menu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(entry).performClick();
        // Idling runs work the menu entry posted to the main looper, so its effects can be checked
        // right away.
        PhoneSetup.idle();
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        PhoneSetup.idle();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listsTheClipsWithLengthsAndTapsPlayPauseAndSwitch() throws Exception {
        // A 61500 ms WAV shows as "01:01"; 100 MP3 frames of 1152 samples at 44100 Hz make about
        // 2.6 s, shown as "00:02".
        PhoneSetup.writeWav(new File(folder, "a.wav"), 61500);
        PhoneSetup.writeMp3(new File(folder, "b.mp3"), 100);
        // WAV data under a .txt name is left out of the listing, so only two rows appear.
        PhoneSetup.writeWav(new File(folder, "notes.txt"), 100);
        open();

        assertEquals(2, list.getCount());
        assertEquals("01:01", ((TextView) row("a.wav").findViewById(R.id.file_time_length)).getText().toString());
        assertEquals("00:02", ((TextView) row("b.mp3").findViewById(R.id.file_time_length)).getText().toString());

        tap("a.wav");
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_stop, icon("a.wav"));
        // A second tap on the playing row pauses it, and a third tap resumes it.
        tap("a.wav");
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play, icon("a.wav"));
        tap("a.wav");
        assertTrue(player().isPlaying());
        tap("b.mp3");
        // Switching to another clip returns the old row to the ic_pell icon instead of leaving it
        // marked as paused.
        assertEquals(R.drawable.ic_pell, icon("a.wav"));
        assertEquals(R.drawable.ic_stop, icon("b.mp3"));

        myFiles.findViewById(R.id.my_btn_return).performClick();
        assertTrue(myFiles.isFinishing());
        // Leaving by the return button finishes the screen and drops its player.
        assertNull(player());
    }

    @Test
    public void emptyFolderShowsTheEmptyViewAndNoStorageTheNotAvailablePage() {
        open();
        assertEquals(View.VISIBLE, myFiles.findViewById(R.id.emptys_view).getVisibility());
        assertEquals(View.GONE, myFiles.findViewById(R.id.sds_not_available_page).getVisibility());

        // A second open with storage removed builds a new activity that shows the not-available
        // page.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        open();
        assertEquals(View.VISIBLE, myFiles.findViewById(R.id.sds_not_available_page).getVisibility());
    }

    @Test
    public void renameAddsMp3AndRefusesAnEmptyOrTakenName() throws Exception {
        File clip = PhoneSetup.writeWav(new File(folder, "a.wav"), 2000);
        PhoneSetup.writeMp3(new File(folder, "b.mp3"), 10);
        open();
        tap("b.mp3");
        // Two taps leave b.mp3 paused, so a player exists while the rename runs.
        tap("b.mp3");

        menu("a.wav", R.id.set_upname);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = PhoneSetup.find(rename.getWindow().getDecorView(), EditText.class);
        assertEquals("a.wav", name.getText().toString());
        name.setText("");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(myFiles.getString(R.string.fail_to_rename_null), message());
        // "b" becomes "b.mp3" with the added extension, a name already taken, so the rename is
        // refused and the dialog stays open.
        name.setText("b");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(myFiles.getString(R.string.fail_to_rename), message());
        assertTrue(rename.isShowing());

        name.setText("tone");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(rename.isShowing());
        assertFalse(clip.exists());
        assertTrue(new File(folder, "tone.mp3").exists());
        // The paused clip's row may have moved in the new listing, so its player is gone.
        assertNull(player());
        // The WAV data under an .mp3 name keeps its length, and the editor opens it.
        assertEquals("00:02", ((TextView) row("tone.mp3").findViewById(R.id.file_time_length)).getText().toString());
        menu("tone.mp3", R.id.set_edit);
        RingdroidEditActivity editor = EditorTest.openEditor(shadowOf(myFiles).getNextStartedActivity());
        assertEquals("2.00 seconds", ((TextView) editor.findViewById(R.id.info)).getText().toString());
        List<Intent> scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The two latest broadcasts carry the old path and then the new one, one for each side of
        // the rename.
        assertEquals(Uri.fromFile(clip), scans.get(scans.size() - 2).getData());
        assertEquals(Uri.fromFile(new File(folder, "tone.mp3")), scans.get(scans.size() - 1).getData());
    }

    @Test
    public void rowMenuSetsRingtoneAndAlarmAndDeletesAfterConfirming() throws Exception {
        File clip = PhoneSetup.writeMp3(new File(folder, "a.mp3"), 10);
        // The flags set only is_music, so the row menu itself has to mark the clip before it is
        // used as ringtone or alarm.
        Uri uri = PhoneSetup.addRow(clip, "a", "Ringtone Maker", "", 0, 0, 0, 1);
        open();

        menu("a.mp3", R.id.set_Ringtones);
        // The default ringtone is set to the clip's media store URI, not to a file URI.
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(myFiles, RingtoneManager.TYPE_RINGTONE));
        assertEquals(myFiles.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
        menu("a.mp3", R.id.set_alarm);
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(myFiles, RingtoneManager.TYPE_ALARM));

        menu("a.mp3", R.id.delete);
        // The negative button cancels, so the file must still be there.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(clip.exists());
        menu("a.mp3", R.id.delete);
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(clip.exists());
        // A confirmed delete removes the file, its media store row and its list entry.
        assertEquals(0, PhoneSetup.rowCount());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void deletingARowAboveThePausedOneKeepsTheMarkOnItAndDeletingItStopsThePlayer() throws Exception {
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            PhoneSetup.writeMp3(new File(folder, name), 10);
        }
        open();
        // The listing order comes from the screen, so the test takes the first and last names from
        // it rather than assuming them.
        String first = FileViewFragmentActivity.files.get(0).fileName;
        String last = FileViewFragmentActivity.files.get(2).fileName;
        tap(last);
        tap(last);

        menu(first, R.id.delete);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, list.getAdapter().getCount());
        // After the first row goes, the paused clip moves from index 2 to 1 and its ic_play mark
        // moves with it.
        assertEquals(R.drawable.ic_play, icon(last));

        menu(last, R.id.delete);
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(player());
    }

    @Test
    public void homeKeyAndScreenOffPausePlayback() throws Exception {
        PhoneSetup.writeMp3(new File(folder, "a.mp3"), 10);
        open();

        tap("a.mp3");
        // Only the "homekey" reason of this broadcast pauses; idling delivers it before the check.
        myFiles.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        PhoneSetup.idle();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play, icon("a.mp3"));

        tap("a.mp3");
        assertTrue(player().isPlaying());
        myFiles.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        PhoneSetup.idle();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_play, icon("a.mp3"));
    }

    @Test
    public void theEndOfAClipResetsItsRowAndBackStopsPlayback() throws Exception {
        PhoneSetup.writeMp3(new File(folder, "a.mp3"), 10);
        open();
        tap("a.mp3");
        // PhoneSetup makes the player report 10 s for every file, so 11 s of main looper time
        // passes the end of the clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(player());
        assertEquals(R.drawable.ic_pell, icon("a.mp3"));

        tap("a.mp3");
        assertTrue(player().isPlaying());
        // Back is sent as a key-down event; it drops the player as well as finishing the screen.
        myFiles.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(player());
        assertTrue(myFiles.isFinishing());
    }

    @Test
    public void recreatingTheScreenStopsPlaybackAndAnUnreadableClipStaysStopped() throws Exception {
        PhoneSetup.writeMp3(new File(folder, "a.mp3"), 10);
        File bad = PhoneSetup.writeMp3(new File(folder, "bad.mp3"), 1);
        // Opening bad.mp3 in the player now throws an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("unreadable"));
        open();
        tap("a.mp3");
        MediaPlayer playing = player();

        screen.recreate();
        // Recreation builds a new activity, so the screen and list fields are read again.
        myFiles = screen.get();
        list = (ListView) myFiles.findViewById(R.id.file_path_list);
        // The player from before recreation has reached END, meaning it was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertEquals(R.drawable.ic_pell, icon("a.mp3"));

        tap("bad.mp3");
        assertNull(player());
        assertEquals(R.drawable.ic_pell, icon("bad.mp3"));
        // A second tap on the unreadable clip still leaves no player and no stop or play mark.
        tap("bad.mp3");
        assertNull(player());
        assertEquals(R.drawable.ic_pell, icon("bad.mp3"));
    }
}
