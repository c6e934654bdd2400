/*
 * Limits how many ads pass within a window of days read from an assets XML file, counting passes
 * in private preferences. isWithinCap loads the limit and day range into static fields on each
 * call, starts a new window when none exists or the old one has expired, then consumes one pass if
 * the count is below the limit. isCapExpired relies on rangeDays having been loaded first. Without
 * a readable capping.xml, every call passes.
 */
package com.syvavo.ads.targeting;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdCapper
{
	private static SharedPreferences prefs;
	private static int count = 0;
	private static int limit;
	private static String initDate;
	private static int rangeDays;


	public static boolean isWithinCap(Context context)
	{
		boolean isWithinLimit = false;

		prefs = context.getSharedPreferences("adCapper", Context.MODE_PRIVATE);

		if(loadCapConfig(context))
		{
			initDate = prefs.getString("capInitDate", "");

			// An empty start date means capping has never run; an expired window starts a new one
			// with the count reset, e.g. range 7 with a start 8 days ago.
			if(initDate.equalsIgnoreCase("")
					|| isCapExpired(initDate))
			{
				initDate = new Date().toString();
				prefs.edit().putString("capInitDate", initDate)
						.putInt("capCount", 0).commit();

				Log.v("Capping Initialized",initDate);
			}

			count = prefs.getInt("capCount", 0);

			// With limit 3, the first three calls in a window raise the count to 1, 2 and 3 and
			// pass; the fourth fails.
			if(count < limit)
			{
				count++;
				prefs.edit().putInt("capCount", count).commit();

				isWithinLimit = true;

				Log.v("Capping Passed", "Ads are fun!!!");
			}
			else
			{
				Log.v("Capping Failed", "No More Ads");
			}
		}
		else
		{
			isWithinLimit = true;
		}


		return isWithinLimit;
	}

	private static boolean isCapExpired(String initDate)
	{
		boolean isExpired = false;

		Date todayDate = new Date();
		// Parses the Date.toString() form that isWithinCap writes.
		Date savedDate = new Date(initDate);


		long diff = todayDate.getTime() - savedDate.getTime();
	    // Whole days come from truncated hours, so 47 hours counts as 1 day; a range of 0 expires
	    // the window on every call.
	    int Hours = (int) (diff/(60 * 60 * 1000));
	    int Days = Hours / 24;

	    if(Days >= rangeDays)
	    {
	    	isExpired = true;
	    }

	    return isExpired;
	}

	private static boolean loadCapConfig(Context context)
	{
		boolean isCapLoaded = false;

		XmlPullParser parser = null;
		try (InputStream in = context.getAssets().open("capping.xml"))
		{
			parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(in, null);

			String tag = null;
			int eventType = parser.getEventType();
			// Set before any tag is read, so a file that parses but omits limit or range still
			// counts as loaded and those fields keep their earlier static values, starting at 0.
			isCapLoaded = true;

			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					tag = parser.getName();
				}
				else if(eventType == XmlPullParser.TEXT)
				{
					if(tag != null)
					{
						if(tag.equalsIgnoreCase("limit"))
						{
							limit = Integer.parseInt(parser.getText());
							Log.v("Cap Limit","Limit:"+limit);
						}
						else if(tag.equalsIgnoreCase("range"))
						{
							rangeDays = Integer.parseInt(parser.getText());
							Log.v("Cap Duration","Days:"+rangeDays);
						}
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					if(tag != null)
					{
						if(tag.equalsIgnoreCase("limit")
								|| tag.equalsIgnoreCase("range"))
						{
							// Clearing the tag at the element's end keeps whitespace between
							// elements from being parsed as a number.
							tag = null;
						}
					}
				}

				eventType = parser.next();
			}

		}
		catch(XmlPullParserException e)
		{
			isCapLoaded = false;
			e.printStackTrace();
		}
		catch(IOException e)
		{
			Log.v("No Config Found", e.getMessage());

			isCapLoaded = false;
		}

		return isCapLoaded;
	}
}
