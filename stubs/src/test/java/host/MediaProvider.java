package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have:
 * in-memory images and audio tables with the columns the app writes, chosen by the URI
 * (content://media/external/images/media, .../audio/media) and queried with the caller's selection.
 */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a fresh media store for the running test. */
    public static MediaProvider install() {
        return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Uses only the second path segment: unlike the real media store, an appended id (.../media/5)
     * does not restrict the rows.
     */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT,"
                + " mime_type TEXT, orientation INTEGER, _data TEXT, _size INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, mime_type TEXT, _data TEXT,"
                + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
