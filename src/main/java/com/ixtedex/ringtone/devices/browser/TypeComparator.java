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
        // Sorts by extension, then by name without it, both ignoring case. So "b.mp3" comes before
        // "a.wav".
        String lfB = FileUtils.getExtension(lf.fileName);
        String rfB = FileUtils.getExtension(rf.fileName);
        int i = lfB.compareToIgnoreCase(rfB);
        if (i == 0) {
            lfB = FileUtils.getNameWithoutExtension(lf.fileName);
            rfB = FileUtils.getNameWithoutExtension(rf.fileName);
            i = lfB.compareToIgnoreCase(rfB);
        }
        return i;
    }
}
