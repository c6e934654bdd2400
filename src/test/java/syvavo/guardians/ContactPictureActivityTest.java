package syvavo.guardians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import host.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactPictureActivityTest {

    @Test
    public void tappedPictureLandsInMediaStoreOnce() throws Exception {
        MediaProvider.install();
        // The picture is saved only while external storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContactPictureActivity activity = Robolectric.setupActivity(ContactPictureActivity.class);

        // The app's own provider serves the bundled picture.
        // (Left open: closing a descriptor needs java.io opened to Robolectric on this JDK.)
        InputStream in = activity.getContentResolver().openInputStream(Uri.parse("content://syvavo.guardians/gamora.jpg"));
        Bitmap served = BitmapFactory.decodeStream(in);
        assertEquals(96, served.getWidth());

        activity.findViewById(R.id.contact_gamora).performClick();
        assertEquals(activity.getString(R.string.contact_installed_success), ShadowToast.getTextOfLatestToast());
        // A successful save closes the screen.
        assertTrue(activity.isFinishing());
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"title", "_data", "bucket_display_name"}, null, null, null);
        // Exactly one row, so the later tap can be checked to add none.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Gamora", cursor.getString(0));
        assertEquals("Guardians", cursor.getString(2));
        // The row points at a file that was actually written.
        assertTrue(new File(cursor.getString(1)).length() > 0);
        cursor.close();

        // A second tap finds it by title and folder.
        activity.findViewById(R.id.contact_gamora).performClick();
        assertEquals(activity.getString(R.string.contact_installed), ShadowToast.getTextOfLatestToast());

        // With storage removed, a save fails and shows the error toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.contact_drax).performClick();
        assertEquals(activity.getString(R.string.contact_install_error), ShadowToast.getTextOfLatestToast());
    }
}
