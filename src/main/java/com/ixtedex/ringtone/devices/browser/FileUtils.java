package com.ixtedex.ringtone.devices.browser;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.ixtedex.ringtone.devices.media.AudioCutter;
import com.ixtedex.ringtone.devices.media.MediaPathFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * Path, file and text helpers for the file lists.
 */
public class FileUtils {

	public static String buildNewPath(String dir, String name) {
		return new File(dir, name).getPath();
	}

	public static String getParentDir(String path) {
		return new File(path).getParent();
	}

	public static boolean isSdCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True for a folder or a regular file; false for anything else or a missing path.
	 */
	public static boolean isNormalFile(String path) {
		File file = new File(path);
		return file.isDirectory() || file.isFile();
	}

	/**
	 * Describes file for a list row, or returns null for a hidden file when hidden files are not
	 * shown. A folder's count is its number of children; a supported audio file's totalTime is its
	 * length in milliseconds.
	 */
	public static FileInfo getFileInfo(File file, FilenameFilter filter, boolean showHidden) {
		if (file.isHidden() && !showHidden) {
			return null;
		}
		FileInfo info = new FileInfo();
		info.fileName = file.getName();
		info.filePath = file.getPath();
		info.fileSize = file.length();
		info.isDir = file.isDirectory();
		info.modifiedDate = file.lastModified();
		info.canRead = file.canRead();
		info.canWrite = file.canWrite();
		info.isHidden = file.isHidden();
		if (info.isDir) {
			File[] children = file.listFiles(filter);
			info.count = children == null ? 0 : children.length;
		} else if (MediaPathFilter.isFilenameSupported(info.fileName)) {
			try {
				info.totalTime = AudioCutter.getDurationMs(file);
			} catch (IOException e) {
				info.totalTime = 0;
			}
		}
		return info;
	}

	public static void setText(View view, int id, String text) {
		TextView textView = (TextView) view.findViewById(id);
		if (textView != null) {
			textView.setText(text);
		}
	}

	public static String formatDateString(Context context, long time) {
		Date date = new Date(time);
		return DateFormat.getDateFormat(context).format(date) + " "
				+ DateFormat.getTimeFormat(context).format(date);
	}

	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + " B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1f KB", size / 1024f);
		}
		return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
	}

	/**
	 * The action mode's title is the number of selected files.
	 */
	public static void updateActionModeTitle(ActionMode mode, Context context, int selectedCount) {
		mode.setTitle(String.valueOf(selectedCount));
	}

	public static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String getNameWithoutExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
