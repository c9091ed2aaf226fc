/*
 * Tests the Library tab of the tab activity opened under a GET_CONTENT pick for audio. It covers
 * which media store rows the tab lists, their background colours, the search filter, and the row
 * popup and long-press menu. Rows are added before open(), which builds the tabs and lays out the
 * list. The ints passed to addRow are the ringtone, alarm, notification and music flags, in that
 * order.
 */
package com.ixtedex.ringtone.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtedex.ringtone.devices.MainTab.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private final File music = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Music");
    /**
     * Set by open(), together with library and list, and null until it runs.
     */
    private MainTabActivity tabs;
    private MediaSelectFragment library;
    private ListView list;

    @Before
    public void setUp() {
        PhoneSetup.setUpPhone();
    }

    /** The Library tab, the pager's first page. */
    static MediaSelectFragment openLibrary(MainTabActivity tabs) {
        // A FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so
        // position 0 is the Library page.
        return (MediaSelectFragment) tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    }

    private void open() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
        tabs = Robolectric.buildActivity(MainTabActivity.class, pick).setup().get();
        library = openLibrary(tabs);
        list = (ListView) library.getView().findViewById(R.id.listview_library);
        // Lays out the list so getChildAt returns row views.
        shadowOf(list).populateItems();
    }

    private String title(int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.row_title)).getText().toString();
    }

    private void search(String text) {
        ((EditText) library.getView().findViewById(R.id.search_filter)).setText(text);
        // The filter changes the adapter, so rows are laid out again before anything reads them.
        shadowOf(list).populateItems();
    }

    private void tap(int position) {
        // Passes the row view, its position and its id, as a real tap would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void listsSupportedInternalAndExternalAudioColouredByTypeAndFiltersBySearch() {
        PhoneSetup.addRow(new File(music, "a.mp3"), "Alpha", "Ann", "Songs", 1, 0, 0, 0);
        PhoneSetup.addRow(new File(music, "b.ogg"), "Beta", "Ann", "Songs", 0, 0, 0, 1);
        PhoneSetup.addRow(new File("/sdcard/espeak-data/scratch/c.wav"), "Gamma", "Ann", "Songs", 0, 0, 0, 1);
        ContentValues internal = new ContentValues();
        internal.put(MediaStore.Audio.Media.DATA, "/system/media/audio/d.WAV");
        internal.put(MediaStore.Audio.Media.TITLE, "Delta");
        internal.put(MediaStore.Audio.Media.ARTIST, "Dan");
        internal.put(MediaStore.Audio.Media.ALBUM, "Tones");
        internal.put(MediaStore.Audio.Media.IS_ALARM, 1);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, internal);
        open();

        // b.ogg fails the mp3/wav extension filter, and c.wav is expected to be left out for its
        // espeak-data path. That leaves Alpha and the internal Delta, whose .WAV passes because
        // case is ignored.
        assertEquals(2, list.getCount());
        assertEquals("Alpha", title(0));
        assertEquals("Delta", title(1));
        assertEquals(tabs.getResources().getColor(R.color.type_bkgnd_ringtone1),
                ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        assertEquals(tabs.getResources().getColor(R.color.type_bkgnd_alarm1),
                ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        // "tone" matches only Delta's album Tones despite the capital, and no field of Alpha holds
        // it.
        search("tone");
        assertEquals(1, list.getCount());
        assertEquals("Delta", title(0));
        // "an" matches both artists, Ann and Dan.
        search("an");
        assertEquals(2, list.getCount());
    }

    @Test
    public void aSearchWithNoMatchEmptiesTheList() {
        PhoneSetup.addRow(new File(music, "a.mp3"), "Alpha", "Ann", "Songs", 1, 0, 0, 0);
        open();
        search("zzz");
        // A filter that matches nothing leaves a count of 0, not the unfiltered list.
        assertEquals(0, list.getCount());
    }

    @Test
    public void rowPopupSetsTheRingtoneAndLongPressMenuSetsTheNotificationAndDeletes() throws Exception {
        File song = PhoneSetup.writeMp3(new File(music, "a.mp3"), 10);
        Uri uri = PhoneSetup.addRow(song, "Alpha", "Ann", "Songs", 0, 0, 0, 1);
        open();
        // As after any finger tap; the tap then leaves the list's cursor on the row.
        tabs.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);

        tap(0);
        library.popup.getContentView().findViewById(R.id.phone).performClick();
        // The popup's phone entry makes this row's uri the default ringtone.
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(tabs, RingtoneManager.TYPE_RINGTONE));
        PhoneSetup.idle();
        // The list is laid out again after the change, so the long press below acts on a current
        // row view.
        shadowOf(list).populateItems();

        assertTrue(list.getChildAt(0).performLongClick());
        // Entry 2 of the long-press menu sets the notification: the system default changes and the
        // row gains the flag.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(tabs, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(1, (int) PhoneSetup.row(song).getAsInteger("is_notification"));
        PhoneSetup.idle();
        shadowOf(list).populateItems();

        assertTrue(list.getChildAt(0).performLongClick());
        // Entry 5 asks to delete. The confirm title is expected to be the ringtone one, because
        // the row was made a ringtone above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        PhoneSetup.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tabs.getString(R.string.delete_ringtone), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PhoneSetup.idle();
        assertFalse(song.exists());
        // Confirming removes the file and its row, and the list empties.
        assertEquals(0, list.getAdapter().getCount());
    }
}
