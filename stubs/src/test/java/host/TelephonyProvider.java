package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stand-in for the phone's call log and SMS providers (register it under "call_log" and "sms"):
 * rows kept in an in-memory SQLite table per path (content://call_log/calls, content://sms/inbox),
 * with the columns (and their types) of the first row inserted; each change notifies the observers.
 */
public class TelephonyProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	private static String table(Uri uri) {
		return uri.getAuthority() + "_" + TextUtils.join("_", uri.getPathSegments());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY");
		for (String key : values.keySet()) {
			columns.append(", ").append(key).append(values.get(key) instanceof Number ? " INTEGER" : " TEXT");
		}
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table(uri) + " (" + columns + ")");
		long id = db.insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		try {
			return db.query(table(uri), projection, selection, args, null, null, sortOrder);
		} catch (SQLiteException e) {
			return null; // nothing stored there yet
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int rows = db.update(table(uri), values, selection, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int rows = db.delete(table(uri), selection, args);
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
