/*
 * Posted by refreshConfig to the main thread; it registers ConfigLoader.configUpdater with
 * UserInfo using the saved context.
 */
package com.syvavo.ads.config2;

import android.content.Context;

import com.syvavo.ads.prefs.UserInfo;

class ConfigUpdateRunnable implements Runnable {
    private final Context context;

    ConfigUpdateRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        UserInfo.addListener(context, ConfigLoader.configUpdater);
    }
}
