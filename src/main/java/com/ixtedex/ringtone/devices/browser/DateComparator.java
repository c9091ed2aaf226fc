/*
 * Orders same-kind entries by modification time, newest first, because lf's time is subtracted
 * from rf's.
 */
package com.ixtedex.ringtone.devices.browser;

class DateComparator extends FileSorter.FileComparator
{

	final FileSorter sorter;
	DateComparator(FileSorter sorter)
	{
		sorter.super();
		this.sorter = sorter;
	}

	public int compareItems(FileInfo lf, FileInfo rf) {
		return this.sorter.sign(rf.modifiedDate - lf.modifiedDate);
	}
}
