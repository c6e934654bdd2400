/*
 * Public entry point for server tracking. init sets up the token code, the device identifier and
 * the tracking debug flag once. track sends a referrer to the backend on a background AsyncTask.
 * sendRequest runs on that worker thread and reports success only when the server body is exactly
 * "true".
 */
package com.mobile.sdk.tracking;

import android.content.Context;

import com.mobile.sdk.tracking.internal.TrackingConfig;
import com.mobile.sdk.tracking.internal.TrackingLog;
import com.mobile.sdk.tracking.internal.TrackingRequests;
import com.mobile.sdk.identification.DeviceIdentifier;
import com.mobile.sdk.token.TokenManager;

public class ServerTracking {

    public static void init(Context context) {
        // initDebug below makes this flag non-null, so the whole block runs only on the first
        // call; the second initIdentifier resolves the identifier again and overwrites the first
        // result.
        if(TrackingConfig.debugEnabled == null) {
            TokenManager.init(context);
            DeviceIdentifier.initIdentifier(context);
            TrackingConfig.initDebug(context);
            DeviceIdentifier.initIdentifier(context);
            TrackingLog.log("SyvavoServerTrackingLib initialization - Version " + TrackingConfig.libVersion);
        }
    }

    /**
     * Asynchronous tracking using an Async task
     */
    public static void track(String referrer) {
        // Without init, buildBaseParams throws a TokenException, which sendRequest catches and
        // turns into false.
        new TrackingTask().execute(referrer);
    }

    /**
     * Internal method used by the track method
     * to send the tracking request
     */
    public static boolean sendRequest(String referrer) {
        boolean success;

        try {
            // Send tracking request
            String response = TrackingRequests.sendTrackingRequest(referrer, DeviceIdentifier.getIdentifier());
            // Boolean.toString(true) is "true"; any other body, including null, counts as failure.
            success = Boolean.toString(true).equals(response);

        } catch (Exception e) {
            TrackingLog.log("Exception while sending tracking request : " + e.getMessage());
            e.printStackTrace();
            success = false;
        }

        return success;
    }

}
