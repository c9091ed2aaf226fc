package com.ixtedex.ringtone.devices.browser;

import android.content.Context;
import android.view.View;

import java.util.Collection;

/**
 * The screen a FileBrowserController drives.
 */
public interface BrowserView {

	View findViewById(int id);

	void refreshList();

	void onFileSelected(FileInfo file);

	void onFileClick(FileInfo file, int pos);

	void runOnUi(Runnable runnable);

	/**
	 * Lists the folder at path, sorted by sorter. False when it is not a folder.
	 */
	boolean loadDirectory(String path, FileSorter sorter);

	void notifyDataChanged();

	boolean isItemChecked(int itemId);

	FileInfo getFile(int position);

	Collection<FileInfo> getFiles();

	int getCount();

	Context getContext();
}
