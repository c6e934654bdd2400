/*
 * Sends a non-empty user tag: with a network available, it queues a TagRunnable on the main
 * thread, which launches the background post; without one, it hands the tag to OfflineStore
 * instead.
 */
package com.syvavo.ads.prefs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.auth.OfflineStore;

public class TagSender
{
    public static void send(Context context, String tag)
    {
        if (tag != null && !tag.equalsIgnoreCase(""))
        {
            if (NetworkUtils.isNetworkAvailable(context))
            {
                new Handler(Looper.getMainLooper()).post(new TagRunnable(context, tag));
            }
            else
            {
                // No network available
                OfflineStore.saveUserTag(context, tag);
            }
        }
    }
}
