/*
 * Holds one process-wide helper and database handle in static fields that the DAO subclasses
 * share. Subclasses call ensureOpen before each query; it creates the helper lazily and reopens
 * the database whenever the handle is null or closed.
 */
package com.syvavo.ads.storage;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Manages Database Operations and Writes
 */
public abstract class DatabaseAccess {

	protected static DatabaseHelper dbHelper;

	protected static SQLiteDatabase database;

	protected static synchronized void endAccess() {
		// Nothing to release; the database stays open
	}

	public static synchronized void initHelper(Context context) {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
	}

	protected static synchronized void openDatabase(Context context) {
		try {
			if (database == null) {
				initHelper(context);
			}
			// getWritableDatabase runs even when a handle already exists and replaces it. On
			// SQLException the error is only printed, and database keeps its previous value, which
			// can be null.
			database = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected static synchronized void ensureOpen(Context context) {
		if (database == null || !database.isOpen()) {
			openDatabase(context);
		}
	}
}
