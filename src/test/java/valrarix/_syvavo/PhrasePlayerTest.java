package valrarix._syvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import syvavo.guardians.PhraseGenerator;
import syvavo.guardians.R;

@RunWith(RobolectricTestRunner.class)
public class PhrasePlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<DataSource> played = new ArrayList<DataSource>();
    private int failures = 0;

    private DataSource clip(int resId) {
        // played is compared by DataSource equality, so this URI form must match the one the
        // generator hands the player.
        return DataSource.toDataSource(context, Uri.parse("android.resource://syvavo.guardians/" + resId));
    }

    private PhraseGenerator generator() {
        // Every clip lasts 100 ms; the order in which the player asks for them is recorded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        PhraseGenerator generator = new PhraseGenerator(context);
        generator.setListener(() -> failures++);
        return generator;
    }

    @Test
    public void timePhrasePlaysItsClipsInOrder() {
        PhraseGenerator generator = generator();
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 13);
        time.set(Calendar.MINUTE, 5);

        assertTrue(generator.checkTime(time, true, false, true));
        // A second phrase is refused while one is playing.
        assertFalse(generator.checkQuote("groot"));
        // Three 100 ms clips finish within this one second of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList(clip(R.raw.clock_time_now), clip(R.raw.clock_time_hour_13), clip(R.raw.clock_time_min_5)), played);
        assertFalse(generator.isPlaying());
        assertEquals(0, failures);
    }

    @Test
    public void missingOrBrokenClipReportsFailure() {
        PhraseGenerator generator = generator();
        // An unknown clip name fails up front: it is reported once, false is returned, and nothing
        // reaches the player.
        assertFalse(generator.play(Arrays.asList("clock_time_now", "no_such_clip")));
        assertEquals(1, failures);
        assertTrue(played.isEmpty());

        // A clip the player cannot open stops the phrase.
        ShadowMediaPlayer.addException(clip(R.raw.clock_time_hour_1), new IllegalStateException("broken"));
        assertTrue(generator.play(Arrays.asList("clock_time_now", "clock_time_hour_1", "clock_time_oclock")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One failure from each phrase.
        assertEquals(2, failures);
        assertFalse(generator.isPlaying());
    }
}
