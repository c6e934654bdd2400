/*
 * Launches an in-app activity named by an ad. It parses the nested adData JSON, loads the activity
 * class by its fully qualified name and starts it with campaign tracking extras plus any
 * name/value extras the ad lists. A missing JSON field or an unknown class ends the action without
 * starting anything, and the error is only printed.
 */
package com.syvavo.ads.actions;

import android.content.Context;
import android.content.Intent;

import com.syvavo.ads.dispatch.ActionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAction implements ActionHandler {
    private final String activityNameKey = "activityName";
    private final String nameKey = "name";
    private final String valueKey = "value";

    @Override
    public void execute(Context context, JSONObject adInfo, String target) {
        try {
            if (adInfo != null && adInfo.length() > 0) {
                // The ad's own settings arrive as a JSON string under adData, while campaign,
                // content and medium sit at the top level of adInfo and are read further down.
                final JSONObject app = new JSONObject(adInfo.getString("adData"));

                final String activityName = app.getString(activityNameKey);

                Class<?> activityClass = null;
                try {
                    // Reflective lookup by fully qualified class name; if no such class exists,
                    // activityClass stays null and nothing is started.
                    activityClass = Class.forName(activityName);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                if (activityClass != null) {
                    // NEW_TASK lets the start succeed from a context that is not an activity;
                    // REORDER_TO_FRONT brings an existing instance of the activity forward instead
                    // of stacking a new one.
                    final Intent intent = new Intent(context, activityClass).setFlags(
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Extra campaign tracking information
                    intent.putExtra("utm_campaign", adInfo.getString("campaign"))
                            .putExtra("utm_content", adInfo.getString("content"))
                            .putExtra("utm_medium", adInfo.getString("medium"))
                            .putExtra("utm_source", context.getPackageName());
                    // Add any extras
                    JSONArray extras = null;
                    if (app.has("extras")) {
                        // The extras list is itself a JSON array stored as a string, so it is
                        // parsed a second time; an empty string means there are no extras.
                        String strExtras = app.getString("extras");
                        if (strExtras != null && !strExtras.equalsIgnoreCase("")) {
                            extras = new JSONArray(strExtras);
                        }
                    }
                    if (extras != null && extras.length() > 0) {
                        for (int i = 0; i < extras.length(); i++) {
                            final JSONObject extra = extras.getJSONObject(i);
                            if (extra != null) {
                                // Entries without a name are skipped. A name equal to one of the
                                // utm keys replaces that tracking extra, because a later putExtra
                                // overwrites an earlier one with the same name.
                                if (extra.has(nameKey)) {
                                    intent.putExtra(extra.getString(nameKey), extra.getString(valueKey));
                                }
                            }
                        }
                    }
                    context.startActivity(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
