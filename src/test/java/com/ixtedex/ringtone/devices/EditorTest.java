/*
 * Drives the editor activity through four entry points: a Make row tap, the home record button,
 * the library's pick flow under GET_CONTENT, and a direct ACTION_EDIT intent. Each test checks and
 * builds the intent the previous screen started. It then types start and end times, saves through
 * the save dialog and checks the written clip, its media row, toasts and error dialogs. Time
 * passes only when idle moves the main looper clock, so playback and recording lengths follow the
 * milliseconds given there.
 */
package com.ixtedex.ringtone.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtedex.ringtone.devices.MainTab.MainActivity;
import com.ixtedex.ringtone.devices.MainTab.MainTabActivity;
import com.ixtedex.ringtone.devices.MainTab.MakeActivity;
import com.ixtedex.ringtone.devices.media.AudioCutter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Source audio is written under the app's external files dir, while saved clips land in
     * MainTabActivity.shareFolder.
     */
    private final File music = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Music");

    @Before
    public void setUp() {
        PhoneSetup.setUpPhone();
    }

    private static void idle(long ms) {
        // Moves the main looper clock forward by ms and runs every task that falls due. idle(0)
        // runs only what is due already.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static RingdroidEditActivity openEditor(Intent intent) {
        // Fails on the intent's target first, so a screen that starts the wrong activity reports
        // that rather than an error from the build.
        assertEquals(RingdroidEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
    }

    private static void type(Activity editor, int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    private static int imageOf(Activity editor, int id) {
        // Reads back the resource id the button's drawable was made from, which tells the play and
        // stop images apart.
        return shadowOf(((ImageButton) editor.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Saves through FileSaveDialog with a name and a type: 0 music, 1 alarm, 2 ringtone. */
    private static void saveAs(Activity editor, String name, int type) {
        editor.findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(type);
        // Runs what the spinner selection posted before the name is typed, so the typed name is
        // what the field holds when save is pressed.
        idle(0);
        // A null name keeps whatever the dialog put in the field, and the record test relies on
        // that default.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        }
        dialog.findViewById(R.id.savesss).performClick();
        idle(0);
    }

    @Test
    public void makeRowOpensTheEditorWhichPlaysAndSavesAWavPart() throws Exception {
        File song = PhoneSetup.writeWav(new File(music, "song.wav"), 3000);
        PhoneSetup.addRow(song, "song", "someone", "album", 0, 0, 0, 1);
        MakeActivity make = Robolectric.buildActivity(MakeActivity.class).setup().get();
        ListView list = (ListView) make.findViewById(R.id.listview_library);
        list.performItemClick(null, 0, 0);
        RingdroidEditActivity editor = openEditor(shadowOf(make).getNextStartedActivity());

        assertEquals("song.wav", ((TextView) editor.findViewById(R.id.text_editor_title)).getText().toString());
        // A 3000 ms file reads as 3.00 seconds.
        assertEquals("3.00 seconds", ((TextView) editor.findViewById(R.id.info)).getText().toString());
        type(editor, R.id.starttext, "1");
        type(editor, R.id.endtext, "2.5");
        editor.findViewById(R.id.play).performClick();
        // Playing from 1 to 2.5 s shows the stop image. After 1500 ms of looper time the play
        // image is back.
        assertEquals(R.drawable.btn_stop, imageOf(editor, R.id.play));
        idle(1500);
        assertEquals(R.drawable.btn_play, imageOf(editor, R.id.play));

        saveAs(editor, "part", 1);
        File clip = new File(MainTabActivity.shareFolder, "part.wav");
        assertEquals(1500, AudioCutter.getDurationMs(clip));
        // 44 header bytes plus 1.5 s at 16000 bytes a second: 44 + 24000 = 24044.
        assertEquals(44 + 16000 * 3 / 2, clip.length());
        ContentValues row = PhoneSetup.row(clip);
        assertEquals("part", row.getAsString("title"));
        // Saved clips carry this artist, and MakeTest uses it to pick the delete message for the
        // app's own clips.
        assertEquals("Ringtone Maker", row.getAsString("artist"));
        assertEquals(0, (int) row.getAsInteger("is_music"));
        assertEquals(1, (int) row.getAsInteger("is_alarm"));
        assertEquals(0, (int) row.getAsInteger("is_ringtone"));
        assertEquals(editor.getString(R.string.save_success_message), ShadowToast.getTextOfLatestToast());
        // This is not a get-content launch, so the editor stays open after saving. Compare the
        // pick test below.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void recordButtonRecordsUntilStoppedThenSavesTheRecording() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_record).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("record", started.intent.getData().toString());
        RingdroidEditActivity editor = openEditor(started.intent);

        editor.findViewById(R.id.record).performClick();
        // Two seconds of looper time between the two presses give a 2.00 second recording.
        idle(2000);
        editor.findViewById(R.id.record).performClick();
        assertEquals("2.00 seconds", ((TextView) editor.findViewById(R.id.info)).getText().toString());

        saveAs(editor, null, 2);
        // No name was typed, so the file takes the dialog's default name for the ringtone type
        // plus the recording's .wav.
        File clip = new File(MainTabActivity.shareFolder, "record Ringtone.wav");
        assertEquals(2000, AudioCutter.getDurationMs(clip));
        assertEquals(1, (int) PhoneSetup.row(clip).getAsInteger("is_ringtone"));
    }

    @Test
    public void getContentPickReturnsTheSavedMp3Clip() throws Exception {
        File song = PhoneSetup.writeMp3(new File(music, "tune.mp3"), 100);
        PhoneSetup.addRow(song, "tune", "someone", "album", 0, 0, 0, 1);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, pick).setup().get();
        MediaSelectFragment library = LibraryTest.openLibrary(tabs);
        ListView list = (ListView) library.getView().findViewById(R.id.listview_library);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        library.popup.getContentView().findViewById(R.id.edit).performClick();

        ShadowActivity.IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        // The tabs were opened with a GET_CONTENT intent, and the editor intent carries that fact
        // in this extra.
        assertTrue(started.intent.getBooleanExtra("was_get_content_intent", false));
        RingdroidEditActivity editor = openEditor(started.intent);
        type(editor, R.id.starttext, "0.5");
        type(editor, R.id.endtext, "1.5");
        saveAs(editor, "pick", 0);

        // Under a get-content launch, saving finishes the editor and puts the new row's uri in its
        // result.
        assertTrue(editor.isFinishing());
        ShadowActivity shadowEditor = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadowEditor.getResultCode());
        Uri uri = shadowEditor.getResultIntent().getData();
        File clip = new File(MainTabActivity.shareFolder, "pick.mp3");
        // Frames of 1152 samples at 44100 Hz (26.12 ms) wholly within 0.5 s .. 1.5 s: numbers 20 to 56.
        assertEquals(37 * 417, clip.length());
        assertEquals(1, (int) PhoneSetup.row(clip).getAsInteger("is_music"));

        // Hands the editor's result to the tabs as the system would. The tabs pass the same uri on
        // as their own result and finish.
        shadowOf(tabs).receiveResult(started.intent, Activity.RESULT_OK, shadowEditor.getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        assertEquals(uri, shadowOf(tabs).getResultIntent().getData());
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void refusesAnEndBeforeTheStartAnEmptyNameAndATakenName() throws Exception {
        File song = PhoneSetup.writeWav(new File(music, "song.wav"), 3000);
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse(song.getPath()))
                .setClassName(RuntimeEnvironment.getApplication(), RingdroidEditActivity.class.getName());
        RingdroidEditActivity editor = openEditor(edit);

        // Equal start and end make an empty part, so pressing save brings the too-small message.
        type(editor, R.id.starttext, "2");
        type(editor, R.id.endtext, "2");
        editor.findViewById(R.id.save).performClick();
        assertEquals(editor.getString(R.string.too_small_error), message());

        type(editor, R.id.starttext, "0");
        // Start is back at 0 so only the name can fail, and a single space counts as no name.
        saveAs(editor, " ", 2);
        assertEquals(editor.getString(R.string.fail_to_rename_null), message());

        // A file already at the target name has to block the save and stay untouched, as the 100
        // ms check below confirms.
        PhoneSetup.writeWav(new File(MainTabActivity.shareFolder, "taken.wav"), 100);
        saveAs(editor, "taken", 2);
        assertEquals(editor.getString(R.string.no_unique_filename), message());
        assertEquals(100, AudioCutter.getDurationMs(new File(MainTabActivity.shareFolder, "taken.wav")));
    }

    private static String message() {
        // Dismissed after reading so it does not stay open over the next step.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return text;
    }
}
