package com.syvavo.ads.adtype.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.app.Notification;

import com.syvavo.ads.adtype.AdHandler;
import com.syvavo.ads.data.AdSource;

/**
 * Starts a notification ad: creates a fresh builder, then posts the load task to the main thread.
 */
public class RichTextIconAdHandler implements AdHandler
{
	Notification.Builder builder;

	protected static String lastLoadedKey = "last_loaded_ad";

	@Override
	public void launch(Object... params)
	{
		Context context = (Context) params[0];
		String campaignID = (String) params[1];
		int position = (Integer) params[2];
		AdSource adSource = (AdSource) params[3];
		String medium = (String) params[4];


		// initialize notification
		builder = new Notification.Builder(context);

		// schedule to show notification
		new Handler(Looper.getMainLooper()).post(new RichTextIconRunnable(this, context, campaignID, position, adSource,
				medium));
	}
}
