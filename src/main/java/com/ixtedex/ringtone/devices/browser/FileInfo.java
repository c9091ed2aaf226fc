/*
 * Mutable record of one listed file; rows, comparators and the selection logic read and write its
 * public fields directly.
 */
package com.ixtedex.ringtone.devices.browser;

public class FileInfo {
	public String fileName;

	public String filePath;

	public long fileSize;
	
	/**
	 * Play length in milliseconds, shown as minutes and seconds in each row.
	 */
	public long totalTime;

	public boolean isDir;

	public int count;

	public long modifiedDate;

	/**
	 * Flipped by the row checkbox and, in move state, reset from the controller's selection on
	 * bind.
	 */
	public boolean selected;

	public boolean canRead;

	public boolean canWrite;

	public boolean isHidden;

	public long dbId;

	@Override
	public String toString() {
		return "FileInfo [fileName=" + fileName + ", filePath=" + filePath
				+ ", fileSize=" + fileSize + ", totaltime=" + totalTime 
				+ ", IsDir=" + isDir + ", Count=" + count + ", ModifiedDate=" + modifiedDate
				+ ", Selected=" + selected + ", canRead=" + canRead
				+ ", canWrite=" + canWrite + ", isHidden=" + isHidden
				+ ", dbId=" + dbId + "]";
	}

}
