/*
 * Orders same-kind entries by file name alphabetically, ignoring case, so "b" and "B" compare
 * equal.
 */
package com.ixtedex.ringtone.devices.browser;

class NameComparator extends FileSorter.FileComparator
{
	final FileSorter sorter;
    NameComparator(FileSorter sorter)
    {
    	sorter.super();
    	this.sorter = sorter;
    }

    public int compareItems(FileInfo lf, FileInfo rf) {
        return lf.fileName.compareToIgnoreCase(rf.fileName);
    }
}
