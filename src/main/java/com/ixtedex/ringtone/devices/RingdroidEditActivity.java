/*
 * Cuts a time range of an audio file, or of a fresh microphone recording, into a new file and
 * registers it in the media store. A recording is polled into memory by a handler loop, written to
 * the cache as WAV and then loaded like any other file. loadFile sets file and durationMs, which
 * the preview and save paths both use. The save path runs from the name dialog's message through
 * saveClip, which cuts the clip, inserts its media row and refreshes the file lists. A non-null
 * player or recorder marks a running preview or recording, and the buttons toggle on that.
 */
package com.ixtedex.ringtone.devices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtedex.ringtone.devices.MainTab.FileViewFragmentActivity;
import com.ixtedex.ringtone.devices.MainTab.MainTabActivity;
import com.ixtedex.ringtone.devices.MainTab.MakeActivity;
import com.ixtedex.ringtone.devices.browser.FileUtils;
import com.ixtedex.ringtone.devices.media.AudioCutter;
import com.ixtedex.ringtone.devices.save.FileSaveDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Cuts a part of an audio file into a new music, alarm or ringtone file. It is started with
 * ACTION_EDIT and the file's path as data, or "record" to record the microphone first. With the
 * "was_get_content_intent" extra the saved file's URI is returned as the result.
 */
public class RingdroidEditActivity extends Activity {

    /**
     * Used for both the capture and the WAV header, so the written file plays at the rate it was
     * recorded.
     */
    private static final int SAMPLE_RATE = 44100;
    // The recording is read in 100 ms pieces of 16-bit mono samples.
    private static final int READ_INTERVAL_MS = 100;

    private TextView titleView;
    private TextView infoView;
    private EditText startText;
    private EditText endText;
    private ImageButton recordButton;
    private ImageButton playButton;
    private ImageButton saveButton;
    /**
     * When true, a successful save returns the new media URI as the result and closes the editor.
     */
    private boolean wasGetContentIntent;
    /**
     * Set only by a successful loadFile, together with durationMs; in record mode it stays null
     * until a recording has been loaded.
     */
    private File file;
    private long durationMs;
    private MediaPlayer player;
    private AudioRecord recorder;
    /**
     * Holds the whole recording in memory until stopRecording writes it out.
     */
    private ByteArrayOutputStream recorded;
    private Handler handler = new Handler();

    /**
     * Posted with a delay of the range length so that the preview stops at the end point.
     */
    private Runnable playbackEnd = new Runnable() {
        public void run() {
            stopPlayback();
        }
    };

    private Runnable recordReader = new Runnable() {
        public void run() {
            // 44100 * 2 * 100 / 1000 = 8820 bytes, which is 100 ms of 16-bit mono audio, read on
            // the handler's thread.
            byte[] buffer = new byte[SAMPLE_RATE * 2 * READ_INTERVAL_MS / 1000];
            int count = recorder.read(buffer, 0, buffer.length);
            // A zero or negative count, which is an error code, adds nothing to the recording.
            if (count > 0) {
                recorded.write(buffer, 0, count);
            }
            // Reposts itself, so the loop ends only when stopRecording or onDestroy removes the
            // callback.
            handler.postDelayed(this, READ_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor);

        titleView = (TextView) findViewById(R.id.text_editor_title);
        infoView = (TextView) findViewById(R.id.info);
        startText = (EditText) findViewById(R.id.starttext);
        endText = (EditText) findViewById(R.id.endtext);
        recordButton = (ImageButton) findViewById(R.id.record);
        playButton = (ImageButton) findViewById(R.id.play);
        saveButton = (ImageButton) findViewById(R.id.save);
        wasGetContentIntent = getIntent().getBooleanExtra("was_get_content_intent", false);

        findViewById(R.id.btn_editor_return).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (player == null) {
                    startPlayback();
                } else {
                    stopPlayback();
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });

        // The data is taken as a plain path, except "record", which shows only the record button;
        // play and save appear once loadFile succeeds.
        String path = getIntent().getData().toString();
        if (path.equals("record")) {
            titleView.setText(R.string.main_record);
            recordButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        } else {
            loadFile(new File(path));
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            stopPlayback();
        }
        // The pending read is removed before release so that recordReader never touches a released
        // recorder; the unsaved recording is dropped.
        if (recorder != null) {
            handler.removeCallbacks(recordReader);
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }

    private void loadFile(File newFile) {
        try {
            durationMs = AudioCutter.getDurationMs(newFile);
        } catch (IOException e) {
            // On failure the previous file, durationMs and visible buttons stay as they were.
            showError(R.string.read_error);
            return;
        }
        file = newFile;
        titleView.setText(file.getName());
        infoView.setText(getString(R.string.time_seconds, formatSeconds(durationMs)));
        // The fields start at the full length, e.g. 65432 ms shows as "0.00" to "65.43".
        startText.setText(formatSeconds(0));
        endText.setText(formatSeconds(durationMs));
        playButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
    }

    private static String formatSeconds(long ms) {
        // Locale.US keeps the decimal point a '.', which Double.parseDouble in readMs accepts.
        return String.format(Locale.US, "%.2f", ms / 1000.0);
    }

    /**
     * The seconds typed into a field, in milliseconds; an empty field counts as 0.
     */
    private static long readMs(EditText field) {
        try {
            // For example, "1.5" gives 1500, while an empty field or text that is not a number
            // gives 0.
            return Math.round(Double.parseDouble(field.getText().toString()) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void startRecording() {
        // At least one second of audio (88200 bytes), so the 100 ms polling has room to spare.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE * 2);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            // Reset to null so that the next tap tries to record again.
            recorder = null;
            showError(R.string.record_error);
            return;
        }
        recorded = new ByteArrayOutputStream();
        recorder.startRecording();
        recordButton.setImageResource(R.drawable.btn_stop);
        handler.postDelayed(recordReader, READ_INTERVAL_MS);
    }

    /**
     * Writes what was recorded as a WAV file and opens it for cutting.
     */
    private void stopRecording() {
        // The callback is removed before release so that no read runs on a released recorder.
        handler.removeCallbacks(recordReader);
        recorder.stop();
        recorder.release();
        recorder = null;
        // Each recording overwrites the same cache file.
        File recording = new File(getCacheDir(), "record.wav");
        try {
            AudioCutter.writeWav(recording, recorded.toByteArray(), SAMPLE_RATE, 1);
        } catch (IOException e) {
            showError(R.string.write_error);
            return;
        }
        // Hidden only after a successful write; on failure it stays, and since recorder is null
        // the next tap starts a new recording.
        recordButton.setVisibility(View.GONE);
        loadFile(recording);
    }

    /**
     * Plays the part between start and end.
     */
    private void startPlayback() {
        long start = readMs(startText);
        // The end is clamped to the length: with start 2.00, end 99 and a 30000 ms file, playback
        // lasts 28000 ms.
        long end = Math.min(readMs(endText), durationMs);
        if (end <= start) {
            showError(R.string.too_small_error);
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getPath());
            player.prepare();
        } catch (IOException e) {
            player.release();
            player = null;
            showError(R.string.play_error);
            return;
        }
        // The clip is stopped by the timer below rather than by reading the player's position.
        player.seekTo((int) start);
        player.start();
        playButton.setImageResource(R.drawable.btn_stop);
        handler.postDelayed(playbackEnd, end - start);
    }

    private void stopPlayback() {
        // The pending stop is removed so that it cannot run after player has been set to null.
        handler.removeCallbacks(playbackEnd);
        player.stop();
        player.release();
        player = null;
        playButton.setImageResource(R.drawable.btn_play);
    }

    private void save() {
        // Captured as finals, so the range used is the one present when the dialog opened.
        final long start = readMs(startText);
        final long end = Math.min(readMs(endText), durationMs);
        if (end <= start) {
            showError(R.string.too_small_error);
            return;
        }
        // FileSaveDialog posts the name as obj and the type (0 music, 1 alarm, 2 ringtone) as arg1.
        Handler saveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Passes the trimmed name so that a name made only of spaces is refused as empty.
                saveClip(msg.obj.toString().trim(), msg.arg1, start, end);
            }
        };
        // Suggests the source's name without its extension.
        new FileSaveDialog(this, getResources(), FileUtils.getNameWithoutExtension(file.getName()),
                Message.obtain(saveHandler)).show();
    }

    private void saveClip(String name, int type, long start, long end) {
        if (name.length() == 0) {
            showError(R.string.fail_to_rename_null);
            return;
        }
        File folder = new File(MainTabActivity.shareFolder);
        // The folder is created if missing; the result of mkdirs is not checked, so a failure only
        // shows up when cut fails.
        folder.mkdirs();
        // Keeps the source's extension in lower case, e.g. source "song.MP3" and name "clip" give
        // "clip.mp3"; a recording gives ".wav".
        File clip = new File(folder, name + "." + FileUtils.getExtension(file.getName()).toLowerCase(Locale.ROOT));
        // An existing file is never overwritten.
        if (clip.exists()) {
            showError(R.string.no_unique_filename);
            return;
        }
        try {
            AudioCutter.cut(file, clip, start, end);
        } catch (IOException e) {
            // No media row is inserted when the cut fails.
            showError(R.string.write_error);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, clip.getPath());
        values.put(MediaStore.Audio.Media.TITLE, name);
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.artist_name));
        // Types 0, 1 and 2 each set exactly one flag; any other value sets none.
        values.put(MediaStore.Audio.Media.IS_MUSIC, type == 0);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == 1);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == 2);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        Toast.makeText(this, R.string.save_success_message, Toast.LENGTH_SHORT).show();
        // Refreshes the other screens' lists so that the new clip shows there.
        FileViewFragmentActivity.reloadAdapter();
        MakeActivity.refreshAdapter();
        // Otherwise the editor stays open for further cuts.
        if (wasGetContentIntent) {
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
        }
    }

    private void showError(int messageId) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_failure)
                .setMessage(messageId)
                .setPositiveButton(R.string.alert_ok_button, null)
                .show();
    }
}
