/*
 * Holds the tracking library version, sent as "vst", and the debug flag that ServerTracking.init
 * also uses to run only once.
 */
package com.mobile.sdk.tracking.internal;

import android.content.Context;

import com.mobile.sdk.token.internal.AppConstants;

public class TrackingConfig {

    /**
     * Version of this library
     */
    public static final Integer libVersion = 2;
    public static Boolean debugEnabled = null;

    public static void initDebug(Context context) {
        // The manifest is read only once; later calls do nothing.
        if (debugEnabled == null) {
            debugEnabled = AppConstants.readDebugFlag(context, "SyvavoServerTrackingLib:debug");
            TrackingLog.log("Debug started - LibVersion : " + libVersion);
        }
    }

}
