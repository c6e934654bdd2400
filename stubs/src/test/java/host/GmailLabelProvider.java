package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Gmail app's public label provider (register it under "com.google.android.gm"):
 * the labels of one account at content://com.google.android.gm/<account>/labels, kept in memory
 * with the columns inserted (canonicalName, numUnreadConversations); an insert adds or replaces
 * the label of its canonicalName.
 */
public class GmailLabelProvider extends ContentProvider {
	private String account;
	private final Map<String, ContentValues> labels = new LinkedHashMap<String, ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		account = uri.getPathSegments().get(0);
		labels.put(values.getAsString("canonicalName"), values);
		return uri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (!uri.getPathSegments().equals(Arrays.asList(account, "labels"))) {
			return null; // no such account
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues label : labels.values()) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = label.get(projection[i]);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
