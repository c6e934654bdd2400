/*
 * AsyncTask that sends one tracking request off the main thread and logs the outcome in
 * onPostExecute. Only the first referrer passed to execute is sent.
 */
package com.mobile.sdk.tracking;

import android.os.AsyncTask;

import com.mobile.sdk.tracking.internal.TrackingLog;

class TrackingTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        return requestTracking(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    protected Boolean requestTracking(String... params) {
        // tracking request
        if (params != null && params.length >= 1) {
            return ServerTracking.sendRequest(params[0]);
        } else {
            // referrer was not defined !
            return false;
        }
    }

    protected void handleResult(Boolean result) {
        // Guards against a null result before unboxing it.
        if (result != null && result) {
            TrackingLog.log("Server tracking request was sent !");
        } else {
            TrackingLog.log("Error while sending Server tracking request");
        }
    }

}
