/*
 * Orders same-kind entries by size, smallest first, clamping the long difference through the
 * sorter's sign.
 */
package com.ixtedex.ringtone.devices.browser;

class SizeComparator extends FileSorter.FileComparator
{
	final FileSorter sorter;
    SizeComparator(FileSorter sorter)
    {
    	sorter.super();
    	this.sorter = sorter;
    }

    public int compareItems(FileInfo lf, FileInfo rf) {
        return this.sorter.sign(lf.fileSize - rf.fileSize);
    }
}
