/*
 * Orders same-kind entries by extension, ignoring case, and breaks ties by the name without
 * extension.
 */
package com.ixtedex.ringtone.devices.browser;

class TypeComparator extends FileSorter.FileComparator
{
	final FileSorter sorter;
    TypeComparator(FileSorter sorter)
    {
    	sorter.super();
    	this.sorter = sorter;
    }

    public int compareItems(FileInfo lf, FileInfo rf) {
        String lfKey = FileUtils.getExtension(lf.fileName);
        String rfKey = FileUtils.getExtension(rf.fileName);
        int i = lfKey.compareToIgnoreCase(rfKey);
        // Example: a.mp3 and B.mp3 tie on extension, so their base names a and B then decide.
        if (i == 0) {
            lfKey = FileUtils.getNameWithoutExtension(lf.fileName);
            rfKey = FileUtils.getNameWithoutExtension(rf.fileName);
            i = lfKey.compareToIgnoreCase(rfKey);
        }
        return i;
    }
}
