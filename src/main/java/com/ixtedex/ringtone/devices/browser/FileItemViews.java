/*
 * Fills one list row from a FileInfo and handles the row's checkbox, which drives a contextual
 * action bar on MainTabActivity for acting on checked files. bind writes name, count, date, length
 * and size and ties the item to the checkbox through its tag; CheckboxClickListener reads that
 * tag, toggles the item, starts or refreshes the action mode and shows single-file actions only
 * for a single selection; ActionModeCallback runs the chosen operation on the controller and
 * clears the selection when the mode ends. The context must be a MainTabActivity, since it is cast
 * to one.
 */
package com.ixtedex.ringtone.devices.browser;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ixtedex.ringtone.devices.MainTab.MainTabActivity;
import com.ixtedex.ringtone.devices.R;

public class FileItemViews {
	public static void bind(final Context context, View view, FileInfo item,
			FileBrowserController controller) {
		// In move state the controller's selection, not the item's own flag, decides the check
		// mark.
		if (controller.isMoveState()) {
			item.selected = controller.isFileSelected(item.filePath);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.file_checkbox);
		// Pick mode hides the checkbox and leaves its tag, image and the row's selected state as
		// they were.
		if (controller.getMode() == FileBrowserController.ViewMode.Pick) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(controller.canShowCheckBox() ? View.VISIBLE
					: View.GONE);
			imageView
					.setImageResource(item.selected ? R.drawable.btn_check_on_holo_light
							: R.drawable.btn_check_off_holo_light);
			// The tag is how CheckboxClickListener later finds which item was clicked.
			imageView.setTag(item);
			view.setSelected(item.selected);
		}
		FileUtils.setText(view, R.id.file_name, item.fileName);
		FileUtils.setText(view, R.id.file_count, (item.isDir ? ("(" + item.count + ")") : ""));
		FileUtils.setText(view, R.id.modified_time, 
				FileUtils.formatDateString(context, item.modifiedDate));
		// totalTime is in milliseconds; 65000 gives 1 minute 5 seconds, shown as 01:05.
		int minutes = (int)(item.totalTime/1000)/60;
		int seconds = (int)(item.totalTime/1000)%60;
		FileUtils.setText(view, R.id.file_time_length, 
				String.format("%02d:%02d", minutes, seconds));
		FileUtils.setText(
				view,
				R.id.file_size,
				(item.isDir ? "" : FileUtils
						.formatFileSize(item.fileSize)));
	}

	public static class CheckboxClickListener implements View.OnClickListener {
		private FileBrowserController controller;
		private Context context;

		public CheckboxClickListener(Context context,
				FileBrowserController controller) {
			this.context = context;
			this.controller = controller;
		}

		@Override
		public void onClick(View view) {
			ImageView imageView = (ImageView) view
					.findViewById(R.id.file_checkbox);
			assert (imageView != null && imageView.getTag() != null);

			FileInfo item = (FileInfo) imageView.getTag();
			// Toggled before asking the controller, so onCheckItem sees the new state; a refusal
			// flips it back below.
			item.selected = !item.selected;

			ActionMode actionMode =((MainTabActivity) context)
					.getActionMode();
			// With no action mode yet, one is started and stored on the activity; otherwise
			// invalidate makes it call onPrepareActionMode again.
			if (actionMode == null) {
				actionMode = ((MainTabActivity) context)
						.startActionMode(new ActionModeCallback(context,
								controller));
				((MainTabActivity) context).setActionMode(actionMode);
			} else {
				actionMode.invalidate();
			}
			if (controller.onCheckItem(item, view)) {
				imageView
						.setImageResource(item.selected ? R.drawable.btn_check_on_holo_light
								: R.drawable.btn_check_off_holo_light);
			} else {
				item.selected = !item.selected;
			}

			FileUtils.updateActionModeTitle(actionMode, context,
					controller.getSelectedFiles().size());
			// Cut, rename and the set-as actions apply to one file, so they show only when exactly
			// one is selected.
			if(controller.getSelectedFiles().size() == 1) {
				actionMode.getMenu().findItem(R.id.action_cut).setVisible(true);
				actionMode.getMenu().findItem(R.id.action_rename).setVisible(true);	
				actionMode.getMenu().findItem(R.id.action_set_ringtone).setVisible(true);
				actionMode.getMenu().findItem(R.id.action_set_notify).setVisible(true);
				actionMode.getMenu().findItem(R.id.action_set_clock).setVisible(true);
				actionMode.getMenu().findItem(R.id.action_set_contact).setVisible(true);
			} else {
				actionMode.getMenu().findItem(R.id.action_cut).setVisible(false);
				actionMode.getMenu().findItem(R.id.action_rename).setVisible(false);	
				actionMode.getMenu().findItem(R.id.action_set_ringtone).setVisible(false);
				actionMode.getMenu().findItem(R.id.action_set_notify).setVisible(false);
				actionMode.getMenu().findItem(R.id.action_set_clock).setVisible(false);
				actionMode.getMenu().findItem(R.id.action_set_contact).setVisible(false);
	
			}
		}
	}

	public static class ActionModeCallback implements ActionMode.Callback {
		private FileBrowserController controller;
		private Context context;
		private Menu menu;

		public ActionModeCallback(Context context, FileBrowserController controller) {
			this.context = context;
			this.controller = controller;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
			// Every operation except select-all and unknown ids finishes the mode, which clears
			// the selection in onDestroyActionMode.
			switch (menuItem.getItemId()) {
			case R.id.action_cancel: {
				controller.clearSelection();
				updateMenuVisibility();
				mode.finish();
				break;

			}
			case R.id.action_select_all: {
				controller.onOperationSelectAll();
				updateMenuVisibility();
				break;
				
			}
			case R.id.action_set_ringtone: {
				controller.onOperationSetRingtone();
				mode.finish();
				break;
			}
			case R.id.action_set_notify: {
				controller.onOperationSetNotification();
				mode.finish();
				break;
			}
			case R.id.action_set_clock: {
				controller.onOperationSetAlarm();
				mode.finish();
				break;
			}
			case R.id.action_delete: {
				controller.onOperationDelete();
				mode.finish();
				break;
			}
			case R.id.action_cut: {
				controller.onOperationMove();
				mode.finish();
				break;
			}
			case R.id.action_rename:{
				 controller.onOperationRename();
				 mode.finish();
				break;
			}
			default:
				break;
			}
			// Runs after every item, so the title shows the selection count the operation left.
			FileUtils.updateActionModeTitle(mode, context,
					controller.getSelectedFiles().size());
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = ((MainTabActivity) this.context)
					.getSupportMenuInflater();
			// The menu is kept because updateMenuVisibility, called from onActionItemClicked,
			// needs it.
			this.menu = menu;
			inflater.inflate(R.menu.operation_menu, this.menu);
			updateMenuVisibility();

			return true;
		}

		/**
		 * Clearing the activity's reference lets the next checkbox click start a fresh action
		 * mode.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			controller.clearSelection();
			((MainTabActivity) context).setActionMode(null);
		}

		/**
		 * Cancel shows while anything is selected; select-all hides once everything is.
		 */
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			this.menu.findItem(R.id.action_cancel).setVisible(
					controller.hasSelection());
			this.menu.findItem(R.id.action_select_all).setVisible(
					!controller.isSelectedAll());

			return true;
		}

		/**
		 * Unlike onPrepareActionMode, this shows cancel only when every file is selected.
		 */
		private void updateMenuVisibility() {
			boolean isCheckAll = controller.isSelectedAll();
			menu.findItem(R.id.action_cancel).setVisible(isCheckAll);
			menu.findItem(R.id.action_select_all).setVisible(!isCheckAll);
		}

	}

}
