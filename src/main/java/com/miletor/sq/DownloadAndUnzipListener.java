/*
 * Receives callbacks for download completion, unzip completion and percentage progress.
 */
package com.miletor.sq;

public interface DownloadAndUnzipListener {
	void downloadedCompleted();
	void unzippingCompleted();
	void progress(int progressPercent);
}
