/*
 * Launches the broadcast ad type. It unpacks the five positional params and posts a
 * BroadcastRunnable to the main looper; that runnable starts a BroadcastTask, which loads the ad
 * and sends the broadcast.
 */
package com.syvavo.ads.adtype.broadcast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvavo.ads.adtype.AdHandler;
import com.syvavo.ads.data.AdManager;

public class BroadcastAdHandler implements AdHandler {
    private final String nameKey = "name";
    private final String valueKey = "value";
    private final String extrasKey = "extras";

    public BroadcastAdHandler() {
    }

    @Override
    public void launch(Object... params) {
        Context context = (Context) params[0];
        String campaign = (String) params[1];
        int zoneId = (Integer) params[2];
        AdManager adManager = (AdManager) params[3];
        String medium = (String) params[4];

        // AsyncTask.execute has to be called on the main thread, so the task is started from a
        // runnable posted there.
        new Handler(Looper.getMainLooper()).post(new BroadcastRunnable(this, context, campaign, zoneId, adManager, medium));
    }
}
