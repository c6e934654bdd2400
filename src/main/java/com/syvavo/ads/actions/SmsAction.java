/*
 * Opens the device's messaging app on a draft addressed to the ad's destination, with the ad's
 * body text prefilled; both values are read from the nested adData JSON.
 */
package com.syvavo.ads.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syvavo.ads.dispatch.ActionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsAction implements ActionHandler {

    private String destination;
    private String body;

    @Override
    public void execute(Context context, JSONObject adInfo, String target) {
        if (adInfo != null && adInfo.length() > 0) {
            try {
                final JSONObject data = new JSONObject(adInfo.getString("adData"));
                // These are kept in fields, so each call overwrites the values left by the
                // previous call on the same instance.
                destination = (String) data.get("destination");
                body = data.getString("body");

                // fromParts encodes the destination as the scheme-specific part of an sms: URI.
                final Uri uri = Uri.fromParts("sms", destination, null);

                final Intent intent = new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("sms_body", body);

                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                // Thrown when no installed app handles viewing an sms: URI; it is printed and the
                // action ends.
                e.printStackTrace();
            }
        }
    }

}
