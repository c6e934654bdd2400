package valrarix._datafeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataFeedTest {
    /**
     * These are static because FeedRegistry is given classes, not instances, so the feed and the
     * processor can only reach the test through statics.
     */
    static final List<String> delivered = new ArrayList<String>();
    static String data;

    public static class LargeFeed extends DataFeed {
        @Override
        public String fetchData() {
            return data;
        }

        @Override
        protected long getRefreshInterval() {
            return 60000;
        }

        @Override
        protected int getFeedId() {
            return 77;
        }
    }

    public static class Recorder extends FeedProcessor {
        @Override
        public void deliver(String data, ArrayList<FeedListener> listeners) {
            delivered.add(data);
        }
    }

    @Test
    public void fetchedStringLargerThanOneSegmentReachesEverySubscriberWhole() throws Exception {
        StringBuilder text = new StringBuilder();
        // Builds "0,1,2,..." until the text passes 25000 characters, so a missing or reordered
        // piece fails the equality check.
        for (int i = 0; text.length() < 25000; i++) {
            text.append(i).append(',');
        }
        data = text.toString();
        FeedRegistry.register(77, LargeFeed.class, Recorder.class);
        DataFeedService service = Robolectric.buildService(DataFeedService.class).create().get();
        Messenger messenger = new Messenger(service.onBind(new Intent()));

        // Two subscriptions to feed 77, the id LargeFeed returns; each must get the whole string.
        new FeedHandler().subscribe(messenger, 77, null);
        new FeedHandler().subscribe(messenger, 77, null);
        // Polls for up to 250 × 20 ms = 5 s, idling the main looper each time so posted deliveries
        // run.
        for (int i = 0; i < 250 && delivered.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, delivered.size());
        assertEquals(data, delivered.get(0));
        assertEquals(data, delivered.get(1));
    }
}
