package com.ixtedex.ringtone.devices.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ixtedex.ringtone.devices.R;

/**
 * Asks for a new name, prefilled with the current one. OK hands the text to the callback, and the
 * dialog closes only when the callback accepts it.
 */
public class RenameDialog {

	public interface RenameCallback {
		boolean onRename(String newName);
	}

	private Context context;
	private String title;
	private String message;
	private String name;
	private RenameCallback callback;

	public RenameDialog(Context context, String title, String message, String name,
			RenameCallback callback) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.name = name;
		this.callback = callback;
	}

	public void show() {
		final EditText nameField = new EditText(context);
		nameField.setSingleLine();
		nameField.setText(name);
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setView(nameField)
				.setPositiveButton(R.string.confirm, null)
				.setNegativeButton(R.string.cancel, null)
				.create();
		dialog.show();
		// Set after show so that a refused name keeps the dialog open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback.onRename(nameField.getText().toString())) {
					dialog.dismiss();
				}
			}
		});
	}
}
