package com.ixtedex.ringtone.devices.media;

import java.util.Locale;

/**
 * The file types the editor can cut, matched by extension and ignoring case.
 */
public class MediaPathFilter {

    private static final String[] extensions = new String[]{"mp3", "wav"};

    public static String[] getSupportedExtensions() {
        return extensions.clone();
    }

    public static boolean isFilenameSupported(String filename) {
        String name = filename.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }
}
