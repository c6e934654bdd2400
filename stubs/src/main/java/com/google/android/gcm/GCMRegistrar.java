package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the push service's client library, which no package registry serves. Registering
 * makes a registration id on this device, keeps it, and delivers it to the app the way the push
 * service does: a REGISTRATION broadcast with the extra "registration_id".
 */
public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static boolean isRegistered(Context context) {
		return !getPrefs(context).getString("regId", "").equals("");
	}

	public static void register(Context context, String... senderIds) {
		// Made locally; the real library asks the push service.
		String regId = "APA91-" + String.join("-", senderIds) + "-" + UUID.randomUUID();
		getPrefs(context).edit().putString("regId", regId).commit();
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setPackage(context.getPackageName())
				.addCategory(context.getPackageName())
				.putExtra("registration_id", regId));
	}

	private static android.content.SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
	}
}
