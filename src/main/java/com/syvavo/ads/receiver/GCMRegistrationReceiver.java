/*
 * Reacts to a broadcast carrying "registration_id". It stores a non-empty ID and pushes user info
 * only when the ID is new or differs from the stored one.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.ads.prefs.UserInfo;

public class GCMRegistrationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
	Bundle b = intent.getExtras();
	String regId = b.getString("registration_id");
	if(regId != null && !regId.equalsIgnoreCase("")){
            String oldId = UserInfo.getGcmId(context);
            // The comparison keeps a repeated, unchanged ID from triggering another sendUserInfo
            // call.
            if(oldId == null || !oldId.equals(regId)){
                UserInfo.setGcmId(context, regId);
                UserInfo.sendUserInfo(context, true);
                Log.v("Bundle", regId);
            }
        }
    }

}
