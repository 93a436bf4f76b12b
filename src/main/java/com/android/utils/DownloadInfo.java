/*
 * Holder for four strings describing a download: a file URL, a file prefix, a key and a subfolder.
 * All four are set only in the constructor and are only read afterwards.
 */
package com.android.utils;

public class DownloadInfo {
	private String fileUrl;
	private String filePrefix;
	private String key;
	private String subfolder;

    public DownloadInfo(String fileUrl, String filePrefix, String key, String subfolder) {
        this.fileUrl = fileUrl;
        this.filePrefix = filePrefix;
        this.key = key;
        this.subfolder = subfolder;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFilePrefix() {
        return filePrefix;
    }

    public String getKey() {
        return key;
    }

    public String getSubfolder() {
        return subfolder;
    }

}
