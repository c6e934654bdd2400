/*
 * Callback that ConfigLoader invokes with a context when idle at registration and after each
 * finished load.
 */
package com.syvavo.ads.config2;

import android.content.Context;

public interface ConfigListener {
    void onConfigUpdated(Context context);
}
