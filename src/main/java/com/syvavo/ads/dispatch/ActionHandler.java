/*
 * Contract for one ad action: run it with a context, the ad's JSON and an optional tracking target
 * name.
 */
package com.syvavo.ads.dispatch;

import android.content.Context;

import org.json.JSONObject;

public interface ActionHandler {

	void execute(final Context context, final JSONObject adData, final String target);
	
}
