package com.syvavo.ads.adtype.notification;

import android.content.Context;

import com.syvavo.ads.data.AdSource;

// starts the rich text and icon notification task
class RichTextIconRunnable implements Runnable
{
	private final String campaign;
	private final int position;
	private final AdSource adSource;
	private final String medium;
	private final Context context;
	final RichTextIconAdHandler adType;

	RichTextIconRunnable(RichTextIconAdHandler richTextIconAdHandler, Context context, String campaignID, int position,
			AdSource adSource, String medium)
	{
		this.adType = richTextIconAdHandler;
		this.context = context;
		campaign = campaignID;
		this.position = position;
		this.adSource = adSource;
		this.medium = medium;
	}

	@Override
	public void run()
	{
		// start notification task
		RichTextIconNotifTask richTextIconNotifTask = new RichTextIconNotifTask(adType);
		// Argument order must match the casts in loadRichTextIconAd.
		richTextIconNotifTask.execute(context, campaign, position,
				adSource, medium);
	}
}
