/*
 * Maps an action name from an ad to a freshly created handler and runs it. Names are matched
 * without regard to case, and an unrecognized name does nothing.
 */
package com.syvavo.ads.dispatch;

import android.content.Context;

import com.syvavo.ads.actions.ActivityAction;
import com.syvavo.ads.actions.BroadcastAction;
import com.syvavo.ads.actions.GooglePlayAction;
import com.syvavo.ads.actions.SmsAction;
import com.syvavo.ads.actions.UrlAction;

import org.json.JSONObject;

public class ActionDispatcher {

    /**
     * Builds a new instance on every call, so handlers that keep fields, such as SmsAction, share
     * no state between dispatches. Returns null for any name other than googlePlay, sms, activity,
     * url and intent.
     */
    private static ActionHandler createHandler(final String action) {
        ActionHandler handler = null;

        if (action.equalsIgnoreCase("googlePlay")) {
            handler = new GooglePlayAction();
        } else if (action.equalsIgnoreCase("sms")) {
            handler = new SmsAction();
        } else if (action.equalsIgnoreCase("activity")) {
            handler = new ActivityAction();
        } else if (action.equalsIgnoreCase("url")) {
        	handler = new UrlAction();        	
        } else if (action.equalsIgnoreCase("intent")) {
        	// The intent action is served by the broadcast handler.
        	handler = new BroadcastAction();        	
        }

        return handler;
    }

    public static void dispatch(final Context context, final String action, final JSONObject adData, final String target) {
        final ActionHandler handler = ActionDispatcher.createHandler(action);

        if (handler != null) {
            handler.execute(context, adData, target);
        }
    }


}
