package com.ixtedex.ringtone.devices.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the length of a WAV or MP3 file and cuts a time range of it into a new file of the same
 * format: PCM WAV by sample range with a new header, MP3 by the whole frames that lie in the range.
 * It also writes recorded 16-bit PCM as a WAV file. The format follows the file's first bytes, not
 * its name.
 */
public class AudioCutter {

    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_SAMPLE_RATES = {44100, 48000, 32000};

    /**
     * The length of the file in milliseconds.
     */
    public static long getDurationMs(File file) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            if (isWav(in)) {
                Wav wav = readWav(in);
                return wav.dataSize * 1000 / wav.byteRate();
            }
            Mp3 mp3 = readMp3(in);
            return mp3.samples * 1000 / mp3.sampleRate;
        } finally {
            in.close();
        }
    }

    /**
     * Writes the part of source from startMs to endMs into target. A range past the end is cut at
     * the end.
     */
    public static void cut(File source, File target, long startMs, long endMs) throws IOException {
        RandomAccessFile in = new RandomAccessFile(source, "r");
        try {
            if (isWav(in)) {
                Wav wav = readWav(in);
                long from = wavOffset(wav, startMs);
                byte[] data = new byte[(int) (wavOffset(wav, endMs) - from)];
                in.seek(wav.dataOffset + from);
                in.readFully(data);
                writeWav(target, wav.fmt, data);
            } else {
                Mp3 mp3 = readMp3(in);
                OutputStream out = new FileOutputStream(target);
                try {
                    long sample = 0;
                    for (Frame frame : mp3.frames) {
                        // Only frames that start and end inside the range are copied.
                        if (sample * 1000 >= startMs * mp3.sampleRate
                                && (sample + frame.samples) * 1000 <= endMs * mp3.sampleRate) {
                            byte[] data = new byte[frame.length];
                            in.seek(frame.offset);
                            in.readFully(data);
                            out.write(data);
                        }
                        sample += frame.samples;
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes 16-bit little-endian PCM samples as a WAV file.
     */
    public static void writeWav(File target, byte[] pcm, int sampleRate, int channels) throws IOException {
        ByteArrayOutputStream fmt = new ByteArrayOutputStream();
        writeLe(fmt, 1, 2);                         // PCM
        writeLe(fmt, channels, 2);
        writeLe(fmt, sampleRate, 4);
        writeLe(fmt, sampleRate * channels * 2, 4); // bytes per second
        writeLe(fmt, channels * 2, 2);              // bytes per sample frame
        writeLe(fmt, 16, 2);                        // bits per sample
        writeWav(target, fmt.toByteArray(), pcm);
    }

    /**
     * Whether the file starts as a WAV file does (RIFF ... WAVE); it is read again from the start.
     */
    private static boolean isWav(RandomAccessFile in) throws IOException {
        byte[] header = new byte[12];
        boolean wav = in.read(header) == 12 && new String(header, 0, 4, "US-ASCII").equals("RIFF")
                && new String(header, 8, 4, "US-ASCII").equals("WAVE");
        in.seek(0);
        return wav;
    }

    private static void writeWav(File target, byte[] fmt, byte[] data) throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write("RIFF".getBytes("US-ASCII"));
        writeLe(header, 4 + 8 + fmt.length + 8 + data.length, 4);
        header.write("WAVEfmt ".getBytes("US-ASCII"));
        writeLe(header, fmt.length, 4);
        header.write(fmt);
        header.write("data".getBytes("US-ASCII"));
        writeLe(header, data.length, 4);
        OutputStream out = new FileOutputStream(target);
        try {
            out.write(header.toByteArray());
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    private static int readLe(byte[] b, int offset, int bytes) {
        int value = 0;
        for (int i = bytes - 1; i >= 0; i--) {
            value = (value << 8) | (b[offset + i] & 0xff);
        }
        return value;
    }

    static class Wav {
        byte[] fmt;
        long dataOffset;
        long dataSize;

        int byteRate() {
            return readLe(fmt, 8, 4);
        }

        int blockAlign() {
            return readLe(fmt, 12, 2);
        }
    }

    /**
     * The byte offset into the data chunk of a time, on a sample frame boundary and within the data.
     */
    private static long wavOffset(Wav wav, long ms) {
        long offset = Math.max(0, ms) * wav.byteRate() / 1000;
        return Math.min(offset - offset % wav.blockAlign(), wav.dataSize - wav.dataSize % wav.blockAlign());
    }

    /**
     * Reads the chunks after the 12-byte header that isWav has checked.
     */
    private static Wav readWav(RandomAccessFile in) throws IOException {
        in.seek(12);
        Wav wav = new Wav();
        byte[] chunk = new byte[8];
        while (wav.dataOffset == 0 && in.getFilePointer() + 8 <= in.length()) {
            in.readFully(chunk);
            String id = new String(chunk, 0, 4, "US-ASCII");
            long size = readLe(chunk, 4, 4) & 0xffffffffL;
            long next = in.getFilePointer() + size + (size & 1);
            if (id.equals("fmt ")) {
                wav.fmt = new byte[(int) size];
                in.readFully(wav.fmt);
            } else if (id.equals("data")) {
                wav.dataOffset = in.getFilePointer();
                wav.dataSize = Math.min(size, in.length() - wav.dataOffset);
            }
            in.seek(next);
        }
        if (wav.fmt == null || wav.dataOffset == 0) {
            throw new IOException("No fmt or data chunk");
        }
        return wav;
    }

    static class Frame {
        long offset;
        int length;
        int samples;
    }

    static class Mp3 {
        List<Frame> frames = new ArrayList<Frame>();
        long samples;
        int sampleRate;
    }

    /**
     * Lists the MPEG audio layer III frames after any ID3v2 tag, up to the first bytes that are not
     * a whole frame.
     */
    private static Mp3 readMp3(RandomAccessFile in) throws IOException {
        Mp3 mp3 = new Mp3();
        byte[] b = new byte[10];
        long pos = 0;
        if (in.length() >= 10) {
            in.readFully(b);
            if (b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
                // The tag size is stored in four 7-bit bytes; a footer adds ten more.
                pos = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f))
                        + ((b[5] & 0x10) != 0 ? 10 : 0);
            }
        }
        while (pos + 4 <= in.length()) {
            in.seek(pos);
            in.readFully(b, 0, 4);
            int header = (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
            int version = (header >> 19) & 3;      // 3: MPEG 1, 2: MPEG 2, 0: MPEG 2.5
            int layer = (header >> 17) & 3;        // 1: layer III
            int bitrateIndex = (header >> 12) & 15;
            int rateIndex = (header >> 10) & 3;
            if ((header & 0xffe00000) != 0xffe00000 || version == 1 || layer != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                break;
            }
            int bitrate = (version == 3 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex] * 1000;
            int sampleRate = MPEG1_SAMPLE_RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            Frame frame = new Frame();
            frame.offset = pos;
            frame.samples = version == 3 ? 1152 : 576;
            frame.length = frame.samples / 8 * bitrate / sampleRate + ((header >> 9) & 1);
            if (pos + frame.length > in.length()) {
                break;
            }
            if (mp3.frames.isEmpty()) {
                mp3.sampleRate = sampleRate;
            }
            mp3.frames.add(frame);
            mp3.samples += frame.samples;
            pos += frame.length;
        }
        if (mp3.frames.isEmpty()) {
            throw new IOException("No MP3 frames");
        }
        return mp3;
    }
}
