/*
 * Logs only after TrackingConfig.debugEnabled has been set to true.
 */
package com.mobile.sdk.tracking.internal;

import android.util.Log;

public class TrackingLog {

    public static void log(String message) {
        if (TrackingConfig.debugEnabled != null && TrackingConfig.debugEnabled) {
            Log.d("SyvavoServerTrackingLib", message);
        }
    }

}
