/*
 * Keeps a saved choice of whether matching database files live on external storage, and redirects
 * getDatabasePath to follow it. Also holds one shared Volley request queue. The saved choice is
 * loaded lazily on first use by setOnSdCard, isOnSdCard or getDatabasePath.
 */
package com.miletor.sq;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import com.android.utils.FileUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.zalnotor.db.DatabaseHelper;

import java.io.File;

import javax.net.ssl.SSLSocketFactory;

public class FiftyLanguagesApp extends MultiDexApplication {

	public static final File ROOT = Environment.getExternalStorageDirectory();

	/**
	 * Defaults to true when the choice was never saved.
	 */
	private boolean isOnSdCard;

	private SharedPreferences sharedPreferences;

	private static final String KEY_IS_ON_SDCARD = "KEY_IS_ON_SDCARD";

	private RequestQueue mRequestQueue;

	private void initSharedPreference(){
		try{
			if (sharedPreferences == null) {
				sharedPreferences = this.getSharedPreferences("APP_MODE", Context.MODE_PRIVATE);

				isOnSdCard = sharedPreferences.getBoolean(KEY_IS_ON_SDCARD, true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setOnSdCard(boolean isOnSdCard){
		initSharedPreference();
		this.isOnSdCard = isOnSdCard;

		sharedPreferences.edit().putBoolean(KEY_IS_ON_SDCARD, isOnSdCard).commit();
	}

	public boolean isOnSdCard(){
		initSharedPreference();

		return isOnSdCard;
	}

	@Override
	public File getDatabasePath(String name) {

		File databaseFile = null;
		try{
			int indexOfLastSlash = name.lastIndexOf("/");

			// Only the last segment, slash included, is tested, e.g. "a/b.db" tests "/b.db". A
			// name whose only slash is at index 0 is tested whole.
			String tempName = (indexOfLastSlash > 0) ? name.substring(indexOfLastSlash) : name;
			if(DatabaseHelper.DATABSE_FILE_PATTERN.matcher(tempName).find() == false){
				databaseFile = super.getDatabasePath(name);
			}else{
				initSharedPreference();

				if (isOnSdCard) {
					File dir = this.getExternalFilesDir(null);
					databaseFile = new File(dir, name);

					// An existing external file is always used. A new one goes external only when
					// at least 35 MB is free there.
					if (!databaseFile.exists() && FileUtils.getExternalAvailableSpaceInMB(this) < 35) {
						// not enough external space for a new database: use internal storage
						databaseFile = super.getDatabasePath(name);
					} else {
						if (!dir.exists()) {
							dir.mkdirs();
						}
					}
				} else {
					databaseFile = super.getDatabasePath(name);
				}		
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		// Null if any step above threw.
		return databaseFile;
	}

	public RequestQueue getRequestQueue(Context context, SSLSocketFactory sslSocketFactory) {
		// Created once. The context and socket factory of the first call decide its HTTP stack;
		// later arguments are ignored.
		if (mRequestQueue == null) {
			if(sslSocketFactory != null){
				mRequestQueue = Volley.newRequestQueue(context, new HurlStack(null, sslSocketFactory));
			}else{
				mRequestQueue = Volley.newRequestQueue(context);
			}
		}

		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, Context context, SSLSocketFactory sslSocketFactory) {
		getRequestQueue(context, sslSocketFactory).add(req);
	}
}
