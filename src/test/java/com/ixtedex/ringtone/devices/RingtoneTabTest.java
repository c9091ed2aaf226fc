/*
 * Robolectric tests for the Ringtone tab of the tab screen, opened as a GET_CONTENT pick for
 * audio. The tab lists the share folder's subfolders and clips with name, item count, size, date
 * and length, and has a player with play, pause and stop buttons and a seek bar. Ticking row
 * checkboxes starts an action mode whose menu selects all, cancels, sets ringtone, alarm or
 * notification, deletes, renames or cuts. Each test writes files with PhoneSetup, opens the tab,
 * and reads the list after populateItems and the fragment's private player field by reflection.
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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.ixtedex.ringtone.devices.MainTab.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTabTest {

    private final File folder = new File(MainTabActivity.shareFolder);
    private ActivityController<MainTabActivity> screen;
    private MainTabActivity tabs;
    private Fragment ringtones;
    private ListView list;

    @Before
    public void setUp() {
        PhoneSetup.setUpPhone();
    }

    /** Opens the tab screen from GET_CONTENT and goes to the Ringtone tab. */
    private void open() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
        screen = Robolectric.buildActivity(MainTabActivity.class, pick).setup();
        tabs = screen.get();
        // Item 1 is the Ringtone tab; idling lets the pager show it before its fragment is looked
        // up.
        tabs.getSupportActionBar().setSelectedNavigationItem(1);
        PhoneSetup.idle();
        // FragmentPagerAdapter tags each page fragment "android:switcher:" plus the pager id and
        // page index, so this finds page 1.
        ringtones = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        list = (ListView) ringtones.getView().findViewById(R.id.file_path_list);
        shadowOf(list).populateItems();
    }

    private View view(int id) {
        return ringtones.getView().findViewById(id);
    }

    /**
     * Each read repopulates the shadow list, so the text comes from the current adapter contents.
     */
    private String text(int position, int id) {
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private MediaPlayer player() {
        // Read by reflection; null whenever the tab holds no player.
        return ReflectionHelpers.getField(ringtones, "player");
    }

    private void check(int position) {
        shadowOf(list).populateItems();
        // The click goes to the checkbox area rather than the row, which toggles selection instead
        // of playing.
        list.getChildAt(position).findViewById(R.id.file_checkbox_area).performClick();
    }

    private boolean shown(int item) {
        return tabs.getActionMode().getMenu().findItem(item).isVisible();
    }

    private void act(int item) {
        Menu menu = tabs.getActionMode().getMenu();
        menu.performIdentifierAction(item, 0);
        // Idling runs anything the menu action posted to the main looper.
        PhoneSetup.idle();
    }

    private int position(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(text(i, R.id.file_name))) {
                return i;
            }
        }
        // Returns -1 when no row has that name, so a test can assert that a row is present.
        return -1;
    }

    @Test
    public void listsFoldersFirstThenByNameWithSizeDateAndLengthAndPlaysATappedFile() throws Exception {
        PhoneSetup.writeMp3(new File(folder, "b.mp3"), 100);
        PhoneSetup.writeWav(new File(folder, "A.wav"), 61500);
        // Folders come first, in name order, before clips; c holds one file, shown as "(1)".
        new File(folder, "z").mkdirs();
        PhoneSetup.writeMp3(new File(folder, "c/inner.mp3"), 1);
        open();

        assertEquals(4, list.getAdapter().getCount());
        assertEquals("c", text(0, R.id.file_name));
        assertEquals("(1)", text(0, R.id.file_count));
        assertEquals("z", text(1, R.id.file_name));
        assertEquals("A.wav", text(2, R.id.file_name));
        assertEquals("01:01", text(2, R.id.file_time_length));
        // 61500 ms of 16-bit 8000 Hz mono is 984000 data bytes plus a 44-byte header, 984044 /
        // 1024 ≈ 961.0 KB.
        assertEquals("961.0 KB", text(2, R.id.file_size));
        assertFalse(text(2, R.id.modified_time).isEmpty());
        assertEquals("b.mp3", text(3, R.id.file_name));
        // 100 frames of 417 bytes are 41700 bytes, 41700 / 1024 ≈ 40.7 KB.
        assertEquals("40.7 KB", text(3, R.id.file_size));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // A tap on a folder row starts no player.
        assertNull(player());
        list.performItemClick(list.getChildAt(3), 3, 0);
        assertTrue(player().isPlaying());
        assertEquals(View.VISIBLE, view(R.id.pauseButton).getVisibility());
        assertEquals(View.GONE, view(R.id.playButton).getVisibility());
        // Total time comes from the player, which PhoneSetup makes report 10000 ms, not from the
        // file's own length.
        assertEquals("00:10", ((TextView) view(R.id.totaltime)).getText().toString());

        // With b.mp3 paused, a tap on another file plays that file.
        view(R.id.pauseButton).performClick();
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertTrue(player().isPlaying());
        // The player now holds A.wav as its data source, not the paused b.mp3.
        assertEquals(DataSource.toDataSource(new File(folder, "A.wav").getPath()),
                shadowOf(player()).getDataSource());
    }

    @Test
    public void buttonsAndSeekBarDriveThePlayerAndTheEndStopsIt() throws Exception {
        PhoneSetup.writeMp3(new File(folder, "a.mp3"), 10);
        open();
        list.performItemClick(list.getChildAt(0), 0, 0);

        view(R.id.pauseButton).performClick();
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, view(R.id.playButton).getVisibility());
        view(R.id.playButton).performClick();
        assertTrue(player().isPlaying());

        SeekBar seekBar = (SeekBar) view(R.id.play_seek_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // The progress change only seeks once tracking stops, so the value 6000 becomes the
        // position 6000 ms.
        seekBar.setProgress(6000);
        drag.onStopTrackingTouch(seekBar);
        PhoneSetup.idle();
        assertEquals(6000, player().getCurrentPosition());

        view(R.id.stopButton).performClick();
        // Stop drops the player and puts the seek bar back to 0.
        assertNull(player());
        assertEquals(0, seekBar.getProgress());

        view(R.id.playButton).performClick();
        assertTrue(player().isPlaying());
        // 11 s of main looper time passes the reported 10 s, so the end of the clip drops the
        // player and shows play again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(player());
        assertEquals(View.VISIBLE, view(R.id.playButton).getVisibility());

        view(R.id.playButton).performClick();
        MediaPlayer playing = player();
        // Pausing, stopping and destroying the activity releases the playing player, leaving it in
        // END.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void aFileThePlayerCannotOpenLeavesNoPlayerAndThePlayButton() throws Exception {
        File bad = PhoneSetup.writeMp3(new File(folder, "bad.mp3"), 1);
        // Opening bad.mp3 in the player now throws an IOException, so the tap below fails to play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException("unreadable"));
        open();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(player());
        assertEquals(View.VISIBLE, view(R.id.playButton).getVisibility());
    }

    @Test
    public void checkboxesRunTheActionModeWithSelectAllAndCancel() throws Exception {
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            PhoneSetup.writeMp3(new File(folder, name), 10);
        }
        open();

        check(0);
        ActionMode mode = tabs.getActionMode();
        // The action mode title is the count of checked rows.
        assertEquals("1", mode.getTitle().toString());
        assertTrue(shown(R.id.action_cut) && shown(R.id.action_rename)
                && shown(R.id.action_set_ringtone) && shown(R.id.action_set_clock));
        check(1);
        assertEquals("2", mode.getTitle().toString());
        // With two rows checked, the single-file actions cut, rename, set ringtone and set clock
        // are hidden.
        assertFalse(shown(R.id.action_cut) || shown(R.id.action_rename)
                || shown(R.id.action_set_ringtone) || shown(R.id.action_set_clock));

        act(R.id.action_select_all);
        assertEquals("3", mode.getTitle().toString());
        // When every row is checked, select all is hidden and cancel is shown in its place.
        assertFalse(shown(R.id.action_select_all));
        assertTrue(shown(R.id.action_cancel));

        act(R.id.action_cancel);
        assertNull(tabs.getActionMode());
        shadowOf(list).populateItems();
        for (int i = 0; i < 3; i++) {
            View checkbox = list.getChildAt(i).findViewById(R.id.file_checkbox);
            // After cancel, every checkbox goes back to the unchecked drawable.
            assertEquals(R.drawable.btn_check_off_holo_light,
                    shadowOf(((ImageView) checkbox).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void oneSelectedFileIsSetAsRingtoneAlarmAndNotificationAndDeletedAfterConfirming() throws Exception {
        File a = PhoneSetup.writeMp3(new File(folder, "a.mp3"), 10);
        File b = PhoneSetup.writeMp3(new File(folder, "b.mp3"), 10);
        // The flags set only is_music; the actions must set the default URIs from this media store
        // row.
        Uri uri = PhoneSetup.addRow(a, "a", "Ringtone Maker", "", 0, 0, 0, 1);
        PhoneSetup.addRow(b, "b", "Ringtone Maker", "", 0, 0, 0, 1);
        open();

        check(0);
        act(R.id.action_set_ringtone);
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(tabs, RingtoneManager.TYPE_RINGTONE));
        // Each set action ends the action mode, so the file is checked again before the next
        // action.
        assertNull(tabs.getActionMode());
        check(0);
        act(R.id.action_set_clock);
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(tabs, RingtoneManager.TYPE_ALARM));
        check(0);
        act(R.id.action_set_notify);
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(tabs, RingtoneManager.TYPE_NOTIFICATION));
        // Setting a notification also marks the clip's row with is_notification = 1.
        assertEquals(1, (int) PhoneSetup.row(a).getAsInteger("is_notification"));

        check(0);
        check(1);
        act(R.id.action_delete);
        // The action mode has ended and cleared the selection; the dialog still deletes both.
        assertNull(tabs.getActionMode());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PhoneSetup.idle();
        assertFalse(a.exists() || b.exists());
        assertEquals(0, PhoneSetup.rowCount());
        // Both files, both store rows and both list entries are gone, and the empty view shows.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.empty_view).getVisibility());
    }

    @Test
    public void renameAndCutActOnTheFileSelectedWhenCalled() throws Exception {
        File a = PhoneSetup.writeMp3(new File(folder, "a.mp3"), 10);
        new File(folder, "box").mkdirs();
        open();

        check(position("a.mp3"));
        act(R.id.action_rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = PhoneSetup.find(rename.getWindow().getDecorView(), EditText.class);
        // The name "box" is rejected because a folder with that name already exists in the share
        // folder.
        name.setText("box");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(tabs.getString(R.string.fail_to_rename),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        name.setText("b.mp3");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PhoneSetup.idle();
        File b = new File(folder, "b.mp3");
        assertTrue(b.exists() && !a.exists());
        // The renamed file is in the list again after idling.
        assertTrue(position("b.mp3") >= 0);

        check(position("b.mp3"));
        act(R.id.action_cut);
        shadowOf(list).populateItems();
        // In cut mode the list shows only the folder, with its checkbox hidden.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.file_checkbox).getVisibility());
        // Tapping the folder moves the cut file into it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        PhoneSetup.idle();
        assertTrue(new File(folder, "box/b.mp3").exists());
        assertFalse(b.exists());
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        // After the move the list is back in normal mode, showing the folder with its checkbox.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.file_checkbox).getVisibility());
    }
}
