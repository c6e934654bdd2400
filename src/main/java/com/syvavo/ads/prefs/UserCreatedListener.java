package com.syvavo.ads.prefs;

import android.content.Context;

/**
 * Called once the user of the SDK exists, at once if it already does.
 */
public interface UserCreatedListener {
    void onUserCreated(Context context);
}
