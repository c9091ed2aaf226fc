package com.ixtedex.ringtone.devices.browser;

/**
 * Events a file list sends to the screen that shows it.
 */
public class ListEvents {

	public interface ListListener {
		/**
		 * Asks the media scanner to look at a path that was added, renamed or removed.
		 */
		void scanPath(String path);

		void onListChanged();
	}
}
