package syvavo.guardians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.syvavo.ads.AdsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest extends AdsTestSupport {
    // The tutorial tracks the first run, which starts the ads SDK against the backend stand-in.


    @Test
    public void arrowsPageThroughAllSevenPagesAndHideAtTheEnds() {
        // Any source gets a 100 ms length and no preparation delay, so the phrase player can
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        TutorialActivity activity = Robolectric.setupActivity(TutorialActivity.class);
        View left = activity.findViewById(R.id.tut_arrow_left);
        View right = activity.findViewById(R.id.tut_arrow_right);
        // Setting up the activity already marks the tutorial as viewed.
        assertTrue(activity.getSharedPreferences("WallpaperPrefs", 0).getBoolean("pref_tutorial_viewed", false));
        assertEquals(7, activity.pagerAdapter.getCount());

        assertEquals(View.INVISIBLE, left.getVisibility());
        for (int page = 1; page < 7; page++) {
            assertEquals(View.VISIBLE, right.getVisibility());
            right.performClick();
            // Lets the page change settle before the position and arrows are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, activity.pager.getCurrentItem());
            assertEquals(View.VISIBLE, left.getVisibility());
        }
        assertEquals(View.INVISIBLE, right.getVisibility());
        right.performClick();
        // A tap on the hidden arrow at the last page keeps the pager there.
        assertEquals(6, activity.pager.getCurrentItem());

        // A tap on a page speaks a random phrase.
        // (The support library wraps each page view in a frame.)
        ViewGroup page6 = (ViewGroup) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tutorial_pager + ":6").getView();
        page6.getChildAt(0).performClick();
        assertTrue(activity.phraseGenerator.isPlaying());

        for (int page = 5; page >= 0; page--) {
            left.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, activity.pager.getCurrentItem());
        }
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
    }
}
