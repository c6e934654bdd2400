/*
 * Picks the next ad for a slot in a rotating order, fetches its image, and posts it as an
 * expandable notification with a custom text-and-image layout, then reports the impression.
 * doInBackground runs the loading half off the main thread and stores the chosen ad, its bitmap
 * and the call's context, campaign and medium in fields. onPostExecute then reads those fields on
 * the main thread to build and post the notification. Both halves write to the handler's shared
 * builder, so the tap intent and small icon set during loading carry into the build. Params must
 * arrive in the order context, campaign, position, ad source, medium.
 */
package com.syvavo.ads.adtype.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.auth.ImageCache;
import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.config.InvalidConfigException;
import com.syvavo.ads.data.Ad;
import com.syvavo.ads.data.AdSource;
import com.syvavo.ads.tracking.CampaignInfo;
import com.syvavo.ads.tracking.CampaignTracker;

public class RichTextIconNotifTask extends AsyncTask<Object, Integer, Void>
{
	String campaign;
	String medium;
	private Context context;
	private Bitmap icon;
	private ImageCache bitmapCache;
	private Ad ad;
	/**
	 * Owner whose builder both halves of the task configure; the notification is built from it in
	 * onPostExecute.
	 */
	final RichTextIconAdHandler adType;

	public RichTextIconNotifTask(RichTextIconAdHandler richTextIconAdHandler)
	{
		this.adType = richTextIconAdHandler;
	}

	protected Void loadRichTextIconAd(Object... params)
	{

		context = (Context) params[0];
		campaign = (String) params[1];
		int position = (Integer) params[2];
		AdSource adSource = (AdSource) params[3];
		medium = (String) params[4];

		SharedPreferences adPrefs = context.getSharedPreferences(
				"richNotifTextIcon_prefs", Context.MODE_PRIVATE);

		// One preference key per slot, so each position keeps its own rotation, e.g. position 2
		// uses the handler's key plus "_2".
		String lastAdPosition = RichTextIconAdHandler.lastLoadedKey + "_"
				+ position;

		// identify ad for this position
		int index = 0;
		if(adPrefs.contains(lastAdPosition))
		{
			// -> some ad has been shown from this position before
			index = adPrefs.getInt(lastAdPosition, 0);
			// Moves to the ad after the one last shown; a slot never shown starts at 0.
			index++;
		}
		try
		{
			List<Ad> ads = adSource.getAds(context, campaign, position, medium);

			// With 3 ads and a stored index of 2, index 3 falls back to 0; an empty list also
			// resets to 0, and get(0) then throws into the generic catch, so nothing is posted.
			if(index >= ads.size())
			{
				// wrap around to the first ad
				index = 0;
			}

			ad = ads.get(index);
			if(ad != null)
			{

				// The index is saved before the image and intent are prepared, so the rotation
				// advances even if a later step fails.
				adPrefs.edit().putInt(lastAdPosition, index).commit();

				// check for any image for notification
				if(ad.getImage().isValid())
				{
					// Index and position are appended to the URL, so the same image at another
					// slot or index is cached and fetched separately, e.g. "u_1_2" for index 1 at
					// position 2.
					String key = ad.getImage().getUrl() + "_" + index + "_" + position;
					bitmapCache = ImageCache.getInstance(context);
					icon = ImageCache.getInstance(context).getBitmap(key);
					// On a cache miss the bitmap is downloaded on this background thread and
					// stored under that key.
					if(icon == null)
					{
						icon = NetworkUtils.downloadBitmap(ad.getImage().getUrl());
						bitmapCache.put(key, icon);
					}
				}

				// target/action to perform when user clicks on the
				// notification
				String adData = ad.getAdTargetAttr();

				if(adData != null && !adData.equalsIgnoreCase(""))
				{
					adData = adData.toString();
				}
				else
				{
					// An empty target attribute becomes null so no "adData" extra is added below.
					adData = null;
				}

				Intent intent = new Intent(context, ActivityPI.class)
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
				if(adData != null && !adData.equalsIgnoreCase(""))
				{
					intent.putExtra("adData", adData);
				}

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras, so tapping an earlier notification opens with the latest ad's data.
				adType.builder.setContentIntent(PendingIntent.getActivity(
						context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

				adType.builder.setSmallIcon(ApiConfig.getIconResId(context));
			}
		}
		catch(InvalidConfigException icEx)
		{
			Log.v("Invalid configuration", icEx.getMessage());
		}
		catch(Resources.NotFoundException e)
		{
			// When a resource is not found, the app's own launcher icon serves as the small icon
			// and the ad stays set, so it is still posted.
			adType.builder.setSmallIcon(context.getApplicationInfo().icon);
		}
		catch( Exception e )
		{
			// A half-built ad (no tap intent or icon yet) is not posted.
			ad = null;
			Log.v("Unknown Error",
					"Something went wrong, please try again later.");
		}

		return null;
	}

	protected void showRichTextIconNotification(Void result)
	{
		super.onPostExecute(result);

		// Only an ad kept by the loading step that also reports itself valid is shown; otherwise
		// nothing is posted or tracked.
		if(ad != null && ad.isValid())
		{
			int layoutResId = ApiConfig.getResourceId(context, context.getPackageName(), "layout", "rich_notif_text_icon");
			RemoteViews notifView = new RemoteViews(context.getPackageName(), layoutResId);

			Notification.BigTextStyle nCompatBuilder = new Notification.BigTextStyle(adType.builder);

			try
			{
				String adTypeAttr = ad.getAdTypeAttr();
				// Ticker, title and body each come from an optional key of the ad's JSON type
				// attributes; a missing key leaves that field unset, while malformed JSON jumps to
				// the catch and skips the image view as well.
				if(adTypeAttr != null && !adTypeAttr.equalsIgnoreCase(""))
				{
					JSONObject jObject = new JSONObject(adTypeAttr);

					if(jObject.has("tickerText"))
					{
						String tickertext = jObject.getString("tickerText");
						if(tickertext != null && !tickertext.equalsIgnoreCase(""))
						{
							// SET TICKER TEXT
							adType.builder.setTicker(tickertext);
						}
					}
					if(jObject.has("title"))
					{
						String bodyTitle = jObject.getString("title");
						int resId = ApiConfig.getResourceId(context, context.getPackageName(), "id", "bodyTitle");
						notifView.setTextViewText(resId, bodyTitle);

						// Title and body go both to the collapsed custom layout and to the
						// expanded big-text style.
						nCompatBuilder.setBigContentTitle(bodyTitle);
					}
					if(jObject.has("body"))
					{
						String bodySummary = jObject.getString("body");
						int resId = ApiConfig.getResourceId(context, context.getPackageName(), "id", "bodySummary");
						notifView.setTextViewText(resId, bodySummary);

						nCompatBuilder.bigText(bodySummary);
					}
				}

				// Outside the adTypeAttr branch, so the image view is set with empty or absent
				// attributes too.
				if(icon != null)
				{
					// A downloaded image fills the layout's image view and the large icon; without
					// one, the layout shows the configured app icon.
					int resId = ApiConfig.getResourceId(context, context.getPackageName(), "id", "notifImg");
					notifView.setImageViewBitmap(resId, icon);
					adType.builder.setLargeIcon(icon);
				}
				else
				{
					int resId = ApiConfig.getResourceId(context, context.getPackageName(), "id", "notifImg");
					notifView.setImageViewResource(resId, ApiConfig.getIconResId(context));
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}

			adType.builder.setStyle(nCompatBuilder);

			// setAutoCancel(true) is applied before build, as in the text-only task.
			Notification notification = adType.builder.setAutoCancel(true).build();
			// The custom layout replaces the collapsed view the builder produced; it is assigned
			// after build() so the builder cannot overwrite it.
			notification.contentView = notifView;

			NotificationManager notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 0 with no tag means each post replaces this app's earlier notification with that
			// id, including one from the text-only task.
			notifManager.notify(0, notification);

			CampaignInfo utm = ad.getUtm();
			// Campaign and medium from this call overwrite the ad's own before the impression is
			// tracked.
			utm.setCampaign(campaign);
			utm.setMedium(medium);

			CampaignTracker.getInstance().track(context,
					1, utm);
		}
	}

	@Override
	protected Void doInBackground(Object... params)
	{
		return loadRichTextIconAd(params);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		showRichTextIconNotification(result);
	}
}
