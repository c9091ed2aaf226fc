/*
 * Sorts one fixed list of two folders and three files with FileSorter's default comparator and
 * with its size, date and type comparators, and checks each resulting order.
 */
package com.ixtedex.ringtone.devices.browser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSorterTest {

    private static FileInfo file(String name, boolean isDir, long size, long date) {
        FileInfo info = new FileInfo();
        info.fileName = name;
        info.isDir = isDir;
        info.fileSize = size;
        info.modifiedDate = date;
        return info;
    }

    /**
     * Builds a fresh list on each call, so every comparator starts from the same input order:
     * b.wav, Z, a.mp3, C.MP3, d.
     */
    private static List<String> sort(Comparator comparator) {
        List<FileInfo> files = new ArrayList<FileInfo>(Arrays.asList(
                file("b.wav", false, 300, 1), file("Z", true, 0, 9), file("a.mp3", false, 200, 3),
                file("C.MP3", false, 100, 2), file("d", true, 0, 1)));
        Collections.sort(files, comparator);
        List<String> names = new ArrayList<String>();
        for (FileInfo info : files) {
            names.add(info.fileName);
        }
        return names;
    }

    @Test
    public void foldersComeFirstUnderEveryOrder() {
        FileSorter sorter = new FileSorter();
        // Folders lead every time. The default order compares names ignoring case (d before Z,
        // a.mp3 before C.MP3). Size orders files smallest first (100, 200, 300), date puts newer
        // files first (3, 2, 1), and type places both .mp3 files before the .wav.
        assertEquals(Arrays.asList("d", "Z", "a.mp3", "b.wav", "C.MP3"), sort(sorter.getComparator()));
        assertEquals(Arrays.asList("Z", "d", "C.MP3", "a.mp3", "b.wav"), sort(new SizeComparator(sorter)));
        assertEquals(Arrays.asList("Z", "d", "a.mp3", "C.MP3", "b.wav"), sort(new DateComparator(sorter)));
        assertEquals(Arrays.asList("d", "Z", "a.mp3", "C.MP3", "b.wav"), sort(new TypeComparator(sorter)));
    }
}
