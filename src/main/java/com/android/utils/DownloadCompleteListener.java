package com.android.utils;

/**
 * Told on the main thread how FileUtils.downloadFile ended.
 */
public interface DownloadCompleteListener {
	/**
	 * Each download calls exactly one of these two methods, once.
	 */
	public void success();

	public void exception(Exception e);
}
