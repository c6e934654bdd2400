/*
 * When a broadcast arrives and NetworkUtils reports a network, it initializes the SDK and then
 * flushes everything held in OfflineStore.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.auth.OfflineStore;

public class SendUserInfoOnConnectedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
	if(intent != null){
	    Log.v("On connected", "On Receive");
	    if(NetworkUtils.isNetworkAvailable(context)){
		AdInitializer.initialize(context);
		OfflineStore.flushAll(context);
	    }
	    
	}
    }

}
