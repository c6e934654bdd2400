/*
 * On any broadcast it receives, it initializes the ad SDK and then asks AdScheduler to reschedule
 * every entry, in that order.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.schedule.AdScheduler;

public class InitOnRebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
	AdInitializer.initialize(context);
	AdScheduler.rescheduleAll(context);
    }

}
