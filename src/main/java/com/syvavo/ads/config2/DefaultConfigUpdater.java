/*
 * On onUserCreated, starts a ConfigDownloadTask with the context as its single argument, which the
 * task reads as objects[0].
 */
package com.syvavo.ads.config2;

import android.content.Context;

import com.syvavo.ads.prefs.UserCreatedListener;

class DefaultConfigUpdater implements UserCreatedListener {
    @Override
    public void onUserCreated(Context context) {
        ConfigDownloadTask task = new ConfigDownloadTask();
        task.execute(context);
    }
}
