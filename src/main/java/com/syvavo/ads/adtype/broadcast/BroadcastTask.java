/*
 * Loads a campaign's ads for a zone in the background and turns the first ad into an Intent
 * broadcast limited to this app's package. The ad's type attributes give the action and an
 * optional JSON array of name/value extras. Those extras and the ad's UTM fields are packed into
 * one JSON object, which is sent as the "payload" string extra. A configuration or JSON error is
 * printed and ends the attempt without sending anything.
 */
package com.syvavo.ads.adtype.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.syvavo.ads.config.InvalidConfigException;
import com.syvavo.ads.data.Ad;
import com.syvavo.ads.data.AdManager;
import com.syvavo.ads.tracking.CampaignInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BroadcastTask extends AsyncTask {
    final BroadcastAdHandler handler;

    BroadcastTask(BroadcastAdHandler broadcastAdHandler) {
        handler = broadcastAdHandler;
    }

    // Sends an Intent broadcast. Can be over-riden
    protected Void sendBroadcastAd(Object... params) {
        Context context = (Context) params[0];
        String campaign = (String) params[1];
        int zoneId = (int) params[2];

        AdManager adManager = (AdManager) params[3];
        String medium = (String) params[4];

        try {
            List<Ad> ads = adManager.getAds(context, campaign, zoneId, medium);
            // A null or empty ad list sends nothing.
            if (ads != null && ads.size() > 0) {
                // Only the first ad is used for this ad type
                Ad ad = ads.get(0);

                JSONObject adTypeAttr = new JSONObject(ad.getAdTypeAttr());
                JSONArray extraData = null;
                // optString returns an empty string when "extras" is missing, and the check below
                // treats that as no extras.
                String adExtras = adTypeAttr.optString("extras");
                if (adExtras != null && !adExtras.equalsIgnoreCase("")) {
                    extraData = new JSONArray(adExtras);
                }

                String adTargetAttr = null;
                if (adTypeAttr.has("action")) {
                    adTargetAttr = adTypeAttr.getString("action");
                }
                // Without a non-empty action, no Intent is built and nothing is sent.
                if (adTargetAttr != null && !adTargetAttr.equalsIgnoreCase("")) {
                    /*Try to build up a Intent/Broadcast and send it*/
                    JSONObject outerJO = null;
                    if (outerJO == null) {
                        outerJO = new JSONObject();
                    }
                    if (extraData != null && extraData.length() > 0) {
                        JSONObject extra;
                        for (int i = 0; i < extraData.length(); i++) {
                            extra = extraData.getJSONObject(i);
                            if (extra != null) {
                                if (extra.has("name")) {
                                    // Each extra becomes one payload key; for example,
                                    // [{"name":"a","value":1}] gives {"a":1}. Entries without a
                                    // name are skipped, and a repeated name overwrites the earlier
                                    // value. An entry that has a name but no "value" throws
                                    // JSONException, which ends the send.
                                    outerJO.put(extra.getString("name"), extra.get("value"));
                                }
                            }
                        }
                    }

                    // Send the broadcast to this app's own package.
                    Intent broadcastIntent = new Intent(adTargetAttr).setPackage(context.getPackageName());
                    CampaignInfo utm = ads.get(0).getUtm();
                    if (utm != null) {
                        // The UTM fields are written after the extras, so an extra named like
                        // "utm_campaign" is replaced by the ad's value.
                        outerJO.put("utm_campaign", utm.getCampaign());
                        outerJO.put("utm_content", utm.getContent());
                        outerJO.put("utm_medium", utm.getMedium());
                        outerJO.put("utm_source", utm.getSource());
                        outerJO.put("utm_custom", utm.getCustom());
                    }
                    // The payload extra is attached only when the object has at least one key;
                    // otherwise the bare action is broadcast.
                    if (outerJO != null && outerJO.length() > 0) {
                        broadcastIntent.putExtra("payload", outerJO.toString());
                    }
                    context.sendBroadcast(broadcastIntent);
                }
            }
        } catch (InvalidConfigException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // sendBroadcastAd always returns null, so onPostExecute receives nothing to act on.
        return sendBroadcastAd(params);
    }
}
