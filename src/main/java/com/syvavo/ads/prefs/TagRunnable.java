/*
 * Runnable, posted to the main looper by TagSender, that starts an InsertTagTask with its stored
 * context and tag.
 */
package com.syvavo.ads.prefs;

import android.content.Context;

class TagRunnable implements Runnable
{
    private final Context context;
    private final String tag;

    TagRunnable(Context context, String tag)
    {
        this.context = context;
        this.tag = tag;
    }

    @Override
    public void run()
    {
        new InsertTagTask(this).execute(this.context, this.tag);
    }
}
