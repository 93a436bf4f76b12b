/*
 * Appends log lines to the file FileUtils.getLogFile() returns, reopening it in append mode per
 * call; an exception is first turned into text by Utils.getException.
 */
package com.android.utils;

import android.content.Context;

import java.io.FileWriter;

public class LogUtils {
	private static final String SERVER_URL = "http://log-server.example/logserver";
	
	/**
	 * 에러내용을 로그로 출력한다.
	 */
	public static void log(Context context, Exception ex) {
		log(Utils.getException(ex));
	}
	
	/**
	 * 로그를 출력한다.
	 */
	public static final void log(String msg) {
		try {
			
			final FileWriter fw = new FileWriter(FileUtils.getLogFile(), true);
			fw.append(msg + "\n");
			fw.flush();
			fw.close();
			
		} catch (Exception ex) {
		}
	}
	

}
