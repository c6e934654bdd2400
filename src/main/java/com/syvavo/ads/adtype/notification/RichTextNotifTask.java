/*
 * Picks the next ad for a slot in rotation, posts it as an expandable notification with a custom
 * title-and-body layout, and reports the impression. doInBackground chooses the ad and sets the
 * tap intent and small icon on the handler's shared builder. onPostExecute then reads the stored
 * ad, context, campaign and medium on the main thread to build and post. Params must arrive as
 * context, campaign, position, ad source, medium.
 */
package com.syvavo.ads.adtype.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.config.InvalidConfigException;
import com.syvavo.ads.data.Ad;
import com.syvavo.ads.data.AdSource;
import com.syvavo.ads.tracking.CampaignInfo;
import com.syvavo.ads.tracking.CampaignTracker;

public class RichTextNotifTask extends AsyncTask<Object, Integer, Void>
{
	String campaign;
	String medium;
	private Context context;
	private Ad ad;
	final RichTextAdHandler host;

	public RichTextNotifTask(RichTextAdHandler richTextAdHandler)
	{
		this.host = richTextAdHandler;
	}

	protected Void loadRichTextAd(Object... params)
	{
		context = (Context) params[0];
		campaign = (String) params[1];
		int position = (Integer) params[2];
		AdSource adSource = (AdSource) params[3];
		medium = (String) params[4];

		SharedPreferences adPrefs = context.getSharedPreferences(
				"richNotifText_prefs", Context.MODE_PRIVATE);

		// One key per position, kept in a preference file separate from the icon task's, so the
		// two rotations never affect each other.
		String lastAdPosition = RichTextAdHandler.lastLoadedAdKey + "_"
				+ position;

		// identify ad for this position
		int index = 0;
		if(adPrefs.contains(lastAdPosition))
		{
			// -> some ad has been shown from this position before
			index = adPrefs.getInt(lastAdPosition, 0);
			// Next ad after the last one shown here, e.g. a stored 1 gives 2; a slot never used
			// starts at 0.
			index++;
		}
		try
		{
			List<Ad> ads = adSource.getAds(context, campaign, position, medium);

			// An index past the end resets to 0; with an empty list get(0) then throws into the
			// generic catch and ad stays unset.
			if(index >= ads.size())
			{
				// wrap around to the first ad
				index = 0;
			}

			ad = ads.get(index);

			if(ad != null)
			{
				// Saved before the intent is built, so the rotation moves on even if a later step
				// throws.
				adPrefs.edit().putInt(lastAdPosition, index).commit();

				// Unlike the icon task, adData is always put on the intent, even when it is an
				// empty string.
				String adData = ad.getAdTargetAttr().toString();

				Intent intent = new Intent(context, ActivityPI.class)
						.putExtra("adData",
								adData)
						.putExtra("campaign",
								campaign)
						.putExtra("content",
								ad.getAdName())
						.putExtra("medium",
								medium)
						.putExtra("adTargetType",
								ad.getAdTarget())
						.putExtra("pixelFireTrackingType",
								ad.getTrackingType())
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				host.builder.setContentIntent(PendingIntent.getActivity(
						context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

				host.builder.setSmallIcon(ApiConfig.getIconResId(context));
			}
		}
		catch(InvalidConfigException icEx)
		{
			Log.v("Invalid configuration", icEx.getMessage());
		}
		catch(Resources.NotFoundException e)
		{
			// When a resource is not found, the app's launcher icon is used instead; the ad
			// remains set, so it is still posted.
			host.builder.setSmallIcon(context.getApplicationInfo().icon);
		}
		catch( Exception e )
		{
			// Other failures are only logged; ad keeps whatever was assigned before the failure,
			// and onPostExecute acts on that.
			Log.v("Unknown Error",
					"Something went wrong, please try again later.");
		}

		return null;
	}

	protected void showRichTextNotification(Void result)
	{
		super.onPostExecute(result);

		if(ad != null && ad.isValid())
		{
			int layoutResId = ApiConfig.getResourceId(context, context.getPackageName(), "layout", "rich_notif_text");
			RemoteViews notifView = new RemoteViews(context.getPackageName(), layoutResId);

			// Auto-cancel dismisses the notification when the user taps it.
			host.builder.setAutoCancel(true);

			Notification.BigTextStyle nCompatBuilder = new Notification.BigTextStyle(host.builder);

			try
			{
				String adTypeAttr = ad.getAdTypeAttr();
				if(adTypeAttr != null && !adTypeAttr.equalsIgnoreCase(""))
				{
					JSONObject jObject = new JSONObject(adTypeAttr);

					if(jObject.has("tickerText"))
					{
						String tickertext = jObject.getString("tickerText");
						if(tickertext != null && !tickertext.equalsIgnoreCase(""))
						{
							// SET TICKER TEXT
							host.builder.setTicker(tickertext);
						}
					}
					// Title and body are required here: getString throws JSONException when either
					// key is missing, skipping the text views and big text while the notification
					// is still posted.
					String bodyTitle = jObject.getString("title");
					String bodySummary = jObject.getString("body");

					nCompatBuilder.setBigContentTitle(bodyTitle).bigText(bodySummary);

					// SET TITLE AND BODY
					int resId = ApiConfig.getResourceId(context, context.getPackageName(), "id", "bodyTitle");
					notifView.setTextViewText(resId, bodyTitle);

					resId = ApiConfig.getResourceId(context, context.getPackageName(), "id", "bodySummary");
					notifView.setTextViewText(resId, bodySummary);
				}
			}
			catch(JSONException e)
			{
				Log.v("Rich Notif","No Ticker Text");
			}

			// The style is applied even when parsing failed, in which case the expanded view
			// carries no title or text from this ad.
			host.builder.setStyle(nCompatBuilder);
			Notification notification = host.builder.build();
			// Set after build() so the custom layout replaces the builder's collapsed view.
			notification.contentView = notifView;

			NotificationManager notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Shares id 0 with the icon task, so a notification of either kind replaces the other.
			notifManager.notify(0, notification);

			CampaignInfo utm = ad.getUtm();
			utm.setCampaign(campaign);
			utm.setMedium(medium);

			// Campaign and medium from this call override the ad's own before the impression is
			// recorded.
			CampaignTracker.getInstance().track(context,
					1, utm);
		}
	}

	@Override
	protected Void doInBackground(Object... params)
	{
		return loadRichTextAd(params);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		showRichTextNotification(result);
	}
}
