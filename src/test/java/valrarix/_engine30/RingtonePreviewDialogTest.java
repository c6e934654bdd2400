package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import host.MediaProvider;
import syvavo.guardians.R;

@RunWith(RobolectricTestRunner.class)
public class RingtonePreviewDialogTest {

    @Test
    public void previewTogglesAndInstallMakesItTheRingtone() throws Exception {
        // Robolectric's player only accepts data sources it has media info for; every source here
        // lasts 100 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MediaProvider.install();
        Activity activity = Robolectric.setupActivity(Activity.class);
        RingtonePreviewDialog dialog = new RingtonePreviewDialog(activity, "Groot", R.raw.quote_groot_friendly,
                R.string.ringtone_install, R.string.ringtone_preview);
        dialog.show();

        Button preview = dialog.findViewById(R.id.ringtone_preview_btn);
        // The button toggles: a first click starts playback and relabels it to stop, and a second
        // click stops it and restores the preview label.
        preview.performClick();
        assertTrue(dialog.player.isPlaying());
        assertEquals(activity.getString(R.string.ringtone_stop), preview.getText().toString());
        preview.performClick();
        assertFalse(dialog.player.isPlaying());
        assertEquals(activity.getString(R.string.ringtone_preview), preview.getText().toString());

        // Install must copy the raw clip into a file and make it the default ringtone; the row is
        // read back by title, path and flag.
        dialog.findViewById(R.id.ringtone_install_btn).performClick();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = activity.getContentResolver().query(ringtone, new String[] {"title", "_data", "is_ringtone"},
                null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Groot", cursor.getString(0));
        assertEquals(1, cursor.getInt(2));
        File file = new File(cursor.getString(1));
        assertEquals("Groot.wav", file.getName());
        // Same length as the raw resource, so the clip is copied whole into a file named after the
        // title with a .wav suffix.
        assertEquals(activity.getResources().openRawResourceFd(R.raw.quote_groot_friendly).getLength(), file.length());
        cursor.close();

        dialog.findViewById(R.id.ringtone_done_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tapOutsideStopsAndReleasesThePlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        RingtonePreviewDialog dialog = new RingtonePreviewDialog(activity, "Groot", R.raw.quote_groot_friendly,
                R.string.ringtone_install, R.string.ringtone_preview);
        dialog.show();
        dialog.findViewById(R.id.ringtone_preview_btn).performClick();

        // ACTION_OUTSIDE at (-10, -10) lies outside the dialog; the event is consumed and
        // dismisses the dialog.
        assertTrue(dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0)));
        assertFalse(dialog.isShowing());
        // END is the state after release(), not after a mere stop, so the player is freed, not
        // just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(dialog.player).getState());
    }
}
