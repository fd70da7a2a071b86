/*
 * Makes a writable copy of a packaged SQLite file and hands out read-only handles to it.
 * createDatabaseIfNotExists must run first in the process, because it is what sets the shared
 * dbFile that getStaticDb reads.
 */
package com.telbera.nodbeh;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled database asset named by Main.dbName to the app's database path once, and
 * opens that copy.
 */
public class DbUtils {
	/**
	 * Stays null until createDatabaseIfNotExists runs, so calling getStaticDb before that throws a
	 * NullPointerException.
	 */
	private static File dbFile;

	public static void createDatabaseIfNotExists(Context context)
			throws IOException {
		// The path is assigned before the existence check, so getStaticDb also works on later
		// launches when no copy is made.
		dbFile = context.getDatabasePath(Main.dbName);
		// An existing copy is kept as it is, so a changed asset does not replace it.
		if (dbFile.exists())
			return;

		dbFile.getParentFile().mkdirs();
		InputStream myInput = context.getAssets().open(Main.dbName);
		OutputStream myOutput = new FileOutputStream(dbFile);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.close();
		myInput.close();
	}

	public static SQLiteDatabase getStaticDb() {
		return SQLiteDatabase.openDatabase(dbFile.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}
}
