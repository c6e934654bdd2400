/*
 * Sends an app-internal broadcast whose action string comes from the ad's nested adData JSON. The
 * broadcast carries one string extra holding a JSON payload of campaign tracking fields plus any
 * extras the ad supplies. A JSON error at any step stops the action before the broadcast, and the
 * error is only printed.
 */
package com.syvavo.ads.actions;

import android.content.Context;
import android.content.Intent;

import com.syvavo.ads.dispatch.ActionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastAction implements ActionHandler {

    private final String actionKey = "action";
    private final String nameKey = "name";
    private final String valueKey = "value";
    private final String payloadKey = "payload";

    @Override
    public void execute(Context context, JSONObject adData, String target) {
        try {
            if (adData != null && adData.length() > 0) {
                final JSONObject app = new JSONObject(adData.getString("adData"));

                final String action = app.getString(actionKey);
                // An empty action string leaves nothing to broadcast, so the method returns early.
                if (action == null || action.equalsIgnoreCase("")) {
                    // Action not found, return
                    return;
                }

                JSONArray extras = null;
                if (app.has("extras")) {
                    // The extras list is a JSON array stored as a string, so it needs its own
                    // parse; an empty string yields no extras.
                    String strExtras = app.getString("extras");
                    if (strExtras != null && !strExtras.equalsIgnoreCase("")) {
                        extras = new JSONArray(strExtras);
                    }
                }

                // Create a payload to add extra info
                JSONObject payload = new JSONObject();
                // Extra campaign tracking information
                payload.put("utm_campaign", adData.getString("campaign"))
                        .put("utm_content", adData.getString("content"))
                        .put("utm_medium", adData.getString("medium"))
                        .put("utm_source", context.getPackageName());
                if (extras != null && extras.length() > 0) {
                    for (int i = 0; i < extras.length(); i++) {
                        final JSONObject extra = extras.getJSONObject(i);
                        if (extra != null) {
                            if (extra.has(nameKey)) {
                                // get keeps each value's JSON type (number, boolean or object) in
                                // the payload. A name that matches a utm key overwrites that
                                // tracking value, because put replaces an existing key.
                                payload.put(extra.getString(nameKey), extra.get(valueKey));
                            }
                        }
                    }
                }

                if (payload != null && payload.length() > 0) {
                    // setPackage limits delivery to receivers inside this same app. The whole
                    // payload travels as one string under the payload key, so receivers must parse
                    // it back into JSON.
                    final Intent intent = new Intent(action).setPackage(context.getPackageName())
                            .putExtra(payloadKey, payload.toString());
                    context.sendBroadcast(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
