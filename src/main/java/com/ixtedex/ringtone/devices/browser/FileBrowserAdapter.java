/*
 * Feeds the browser's ListView: each row is inflated from file_browser_item or recycled, filled by
 * FileItemViews.bind, and given a checkbox listener, all through the shared FileBrowserController.
 */
package com.ixtedex.ringtone.devices.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixtedex.ringtone.devices.R;

import java.util.List;

public class FileBrowserAdapter extends ArrayAdapter<FileInfo> {

	private FileBrowserController controller;
	private LayoutInflater inflater;
	private Context context;

	public FileBrowserAdapter(Context context, int resource, List<FileInfo> fileInfos,
			FileBrowserController controller) {
		super(context, resource, fileInfos);
		this.inflater = LayoutInflater.from(context);
		this.controller = controller;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and bind below refills it for the new position; the item comes
		// from controller.getItem rather than from the adapter's own list.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file_browser_item, parent, false);
		}
		FileItemViews.bind(context, convertView, controller.getItem(position),
				controller);
		convertView.findViewById(R.id.file_checkbox_area).setOnClickListener(
				new FileItemViews.CheckboxClickListener(context, controller));

		return convertView;
	}

}
