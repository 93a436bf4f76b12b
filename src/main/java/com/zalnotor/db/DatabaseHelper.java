package com.zalnotor.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * Opens the content database. On create it runs the SQL asset (schema and seed data) statement
 * by statement; each statement ends with a line ending in ";".
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "sq_content.db";

	/**
	 * Matches the database file name, with or without the leading slash that
	 * FiftyLanguagesApp.getDatabasePath keeps; such files are placed by the application.
	 */
	public static final Pattern DATABSE_FILE_PATTERN = Pattern.compile("^/?sq_content\\.db$");

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade instead of onCreate on databases that
	 * already exist.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String SQL_ASSET = "sql/content.sql";

	private final Context context;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SQL_ASSET), "UTF-8"));
			try {
				StringBuilder statement = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// Only whole lines that begin with "--" are dropped; an indented comment, or
					// one after code, stays in the statement.
					if (line.startsWith("--")) {
						continue;
					}
					// The line break is kept so that a "--" comment inside a statement ends at its
					// own line.
					statement.append(line).append('\n');
					// A statement ends at the first line ending in ";", so no such line may fall
					// inside a string literal. Text after the last ";" is never run.
					if (line.endsWith(";")) {
						db.execSQL(statement.toString());
						statement.setLength(0);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// Runs inside the open transaction: failing here leaves no half-filled database.
			throw new SQLException("Cannot read " + SQL_ASSET, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
