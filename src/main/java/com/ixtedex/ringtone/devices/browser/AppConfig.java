package com.ixtedex.ringtone.devices.browser;

/**
 * Browser settings shared by the file lists.
 */
public class AppConfig {

	private static final AppConfig instance = new AppConfig();

	public static AppConfig getInstance() {
		return instance;
	}

	/**
	 * Hidden files are never listed.
	 */
	public boolean isShowHiddenFiles() {
		return false;
	}
}
