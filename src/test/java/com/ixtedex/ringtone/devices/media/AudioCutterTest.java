/*
 * Checks AudioCutter's duration reading and cutting on WAV and MP3 data written to a temporary
 * folder, comparing output byte for byte with slices of the input. The expected sizes fit a WAV of
 * 16 bytes per millisecond behind a 44-byte header, and MP3 frames of 417 bytes.
 */
package com.ixtedex.ringtone.devices.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixtedex.ringtone.devices.PhoneSetup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

public class AudioCutterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, byte[] data) throws IOException {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /**
     * Reads a little-endian 32-bit field, the byte order of RIFF headers.
     */
    private static int le32(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Test
    public void wavCutEndsAtTheDataAndItsHeaderCountsWhatFollows() throws IOException {
        File source = PhoneSetup.writeWav(new File(folder.getRoot(), "in.wav"), 1000);
        File clip = new File(folder.getRoot(), "out.wav");
        // The 5000 ms end lies past the 1000 ms source, so the clip runs from 600 ms to the end of
        // the data: 400 ms, or 400 × 16 = 6400 bytes.
        AudioCutter.cut(source, clip, 600, 5000);

        byte[] out = Files.readAllBytes(clip.toPath());
        byte[] in = Files.readAllBytes(source.toPath());
        assertEquals(44 + 6400, out.length);
        // The RIFF size at offset 4 counts everything after its own 8 bytes, and the data size at
        // offset 40 counts only the samples.
        assertEquals(out.length - 8, le32(out, 4));
        assertEquals(6400, le32(out, 40));
        // The slice starts 600 ms × 16 = 9600 bytes into the source data.
        assertArrayEquals(Arrays.copyOfRange(in, 44 + 9600, in.length), Arrays.copyOfRange(out, 44, out.length));
        assertEquals(400, AudioCutter.getDurationMs(clip));
    }

    @Test
    public void wavChunksBeforeTheDataAreSkippedWithTheirPadByte() throws IOException {
        byte[] wav = Files.readAllBytes(PhoneSetup.writeWav(new File(folder.getRoot(), "in.wav"), 500).toPath());
        ByteArrayOutputStream withList = new ByteArrayOutputStream();
        // The first 36 bytes are the RIFF and format headers, so a 12-byte LIST chunk (odd size 3,
        // three data bytes, one pad byte) goes in ahead of the data chunk. The 500 ms duration
        // comes out right only if the reader skips 8 + 3 + 1 bytes.
        withList.write(wav, 0, 36);
        withList.write(new byte[]{'L', 'I', 'S', 'T', 3, 0, 0, 0, 'a', 'b', 'c', 0});
        withList.write(wav, 36, wav.length - 36);
        assertEquals(500, AudioCutter.getDurationMs(file("list.wav", withList.toByteArray())));
    }

    @Test
    public void mp3SkipsTheId3TagAndTrailingBytesAndCutsWholeFrames() throws IOException {
        byte[] frames = Files.readAllBytes(PhoneSetup.writeMp3(new File(folder.getRoot(), "f.mp3"), 10).toPath());
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        mp3.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 1, 4});   // a tag of 1 * 128 + 4 bytes
        mp3.write(new byte[132]);
        mp3.write(frames);
        // TAG plus 125 bytes make a 128-byte trailer after the last frame.
        mp3.write("TAG".getBytes());
        mp3.write(new byte[125]);
        File source = file("in.mp3", mp3.toByteArray());
        // 10 frames × 1152 samples / 44100 Hz = 261 ms after integer division.
        assertEquals(10 * 1152 * 1000 / 44100, AudioCutter.getDurationMs(source));

        // Frames last 26.12 ms: only the third and fourth lie wholly within 30 ms .. 120 ms.
        File clip = new File(folder.getRoot(), "out.mp3");
        AudioCutter.cut(source, clip, 30, 120);
        // The clip is the third and fourth frames, bytes 834 to 1668, with neither tag.
        assertArrayEquals(Arrays.copyOfRange(frames, 2 * 417, 4 * 417), Files.readAllBytes(clip.toPath()));
    }

    @Test
    public void mpeg2FramesHaveHalfTheSamplesAndPaddingAddsAByte() throws IOException {
        // MPEG 2 layer III, 64 kbit/s, 22050 Hz, padded: 72 * 64000 / 22050 + 1 = 209 bytes.
        byte[] mp3 = new byte[4 * 209];
        for (int i = 0; i < 4; i++) {
            mp3[209 * i] = (byte) 0xff;
            mp3[209 * i + 1] = (byte) 0xf3;
            mp3[209 * i + 2] = (byte) 0x82;
        }
        // 4 × 576 samples / 22050 Hz = 104 ms after integer division.
        assertEquals(4 * 576 * 1000 / 22050, AudioCutter.getDurationMs(file("in.mp3", mp3)));
    }
}
