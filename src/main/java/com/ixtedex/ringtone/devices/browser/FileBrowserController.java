package com.ixtedex.ringtone.devices.browser;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixtedex.ringtone.devices.R;
import com.ixtedex.ringtone.devices.util.RingtoneSetter;

import java.io.File;
import java.util.ArrayList;

/**
 * Logic of the file browser: lists the root folder through its BrowserView, keeps the checked
 * files, and runs the action mode's operations on them. Each operation takes the files selected
 * when it is called, since the action mode clears the selection right after.
 */
public class FileBrowserController implements AdapterView.OnItemClickListener {

	public enum ViewMode {
		View, Pick
	}

	private BrowserView view;
	private String rootPath;
	private ViewMode mode = ViewMode.View;
	private FileSorter sorter = new FileSorter();
	private ArrayList<FileInfo> selectedFiles = new ArrayList<FileInfo>();
	/**
	 * The files being cut; while it is not null the list is in move state.
	 */
	private ArrayList<FileInfo> movingFiles;

	public FileBrowserController(BrowserView view) {
		this.view = view;
		((ListView) view.findViewById(R.id.file_path_list)).setOnItemClickListener(this);
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public void setMode(ViewMode mode) {
		this.mode = mode;
	}

	public ViewMode getMode() {
		return mode;
	}

	public void refreshFileList() {
		view.loadDirectory(rootPath, sorter);
	}

	public FileInfo getItem(int position) {
		return view.getFile(position);
	}

	/**
	 * Checkboxes are hidden while files are being moved.
	 */
	public boolean canShowCheckBox() {
		return !isMoveState();
	}

	/**
	 * Follows the item's selected flag, which the caller has just flipped.
	 */
	public boolean onCheckItem(FileInfo item, View v) {
		if (item.selected) {
			if (!selectedFiles.contains(item)) {
				selectedFiles.add(item);
			}
		} else {
			selectedFiles.remove(item);
		}
		return true;
	}

	public ArrayList<FileInfo> getSelectedFiles() {
		return selectedFiles;
	}

	public boolean hasSelection() {
		return !selectedFiles.isEmpty();
	}

	public boolean isSelectedAll() {
		return view.getCount() > 0 && selectedFiles.size() == view.getCount();
	}

	public void clearSelection() {
		for (FileInfo file : selectedFiles) {
			file.selected = false;
		}
		selectedFiles.clear();
		view.notifyDataChanged();
	}

	public boolean isMoveState() {
		return movingFiles != null;
	}

	/**
	 * Whether path is one of the files being moved, or, outside move state, one of the checked files.
	 */
	public boolean isFileSelected(String path) {
		for (FileInfo file : isMoveState() ? movingFiles : selectedFiles) {
			if (file.filePath.equals(path)) {
				return true;
			}
		}
		return false;
	}

	public void onOperationSelectAll() {
		for (FileInfo file : view.getFiles()) {
			if (!file.selected) {
				file.selected = true;
				selectedFiles.add(file);
			}
		}
		view.notifyDataChanged();
	}

	public void onOperationSetRingtone() {
		Context context = view.getContext();
		RingtoneSetter.setRingtone(context, selectedFiles.get(0).filePath);
		Toast.makeText(context, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
	}

	public void onOperationSetAlarm() {
		Context context = view.getContext();
		RingtoneSetter.setAlarm(context, selectedFiles.get(0).filePath);
		Toast.makeText(context, R.string.default_alarm_success_message, Toast.LENGTH_SHORT).show();
	}

	public void onOperationSetNotification() {
		Context context = view.getContext();
		RingtoneSetter.setNotification(context, selectedFiles.get(0).filePath);
		Toast.makeText(context, R.string.default_notification_success_message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * After confirmation, deletes the files and their media store rows.
	 */
	public void onOperationDelete() {
		final ArrayList<FileInfo> files = new ArrayList<FileInfo>(selectedFiles);
		final Context context = view.getContext();
		new AlertDialog.Builder(context)
				.setTitle(R.string.operation_delete)
				.setMessage(R.string.operation_delete_confirm_message)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						for (FileInfo file : files) {
							new File(file.filePath).delete();
							context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									MediaStore.Audio.Media.DATA + " = ?", new String[]{file.filePath});
						}
						view.refreshList();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Starts move state: the files are hidden from the list until a folder row is tapped.
	 */
	public void onOperationMove() {
		movingFiles = new ArrayList<FileInfo>(selectedFiles);
		view.refreshList();
	}

	public void onOperationRename() {
		final FileInfo file = selectedFiles.get(0);
		final Context context = view.getContext();
		new RenameDialog(context, context.getString(R.string.operation_rename),
				context.getString(R.string.operation_rename_message), file.fileName,
				new RenameDialog.RenameCallback() {
					@Override
					public boolean onRename(String newName) {
						if (TextUtils.isEmpty(newName)) {
							showError(R.string.fail_to_rename_null);
							return false;
						}
						if (!moveFile(file, FileUtils.buildNewPath(FileUtils.getParentDir(file.filePath), newName))) {
							showError(R.string.fail_to_rename);
							return false;
						}
						view.refreshList();
						return true;
					}
				}).show();
	}

	/**
	 * A file row plays the file. In move state a folder row receives the files being moved, a file
	 * row ends move state without moving, and either way the list is refreshed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		FileInfo file = view.getFile(position);
		if (file == null) {
			return;
		}
		if (isMoveState()) {
			if (file.isDir) {
				for (FileInfo moving : movingFiles) {
					moveFile(moving, FileUtils.buildNewPath(file.filePath, moving.fileName));
				}
			}
			movingFiles = null;
			view.refreshList();
		} else if (!file.isDir) {
			view.onFileClick(file, position);
		}
	}

	/**
	 * Renames the file to newPath, unless that name is taken, and points its media store row there.
	 */
	private boolean moveFile(FileInfo file, String newPath) {
		File target = new File(newPath);
		if (target.exists() || !new File(file.filePath).renameTo(target)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, newPath);
		view.getContext().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
				MediaStore.Audio.Media.DATA + " = ?", new String[]{file.filePath});
		return true;
	}

	private void showError(int messageId) {
		new AlertDialog.Builder(view.getContext()).setMessage(messageId)
				.setPositiveButton(R.string.confirm, null).show();
	}
}
