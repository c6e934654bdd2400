/*
 * Decides whether a campaign may run on this device from per-campaign filters in an assets XML
 * file. isAllowed re-parses filters.xml on every call into a static map from campaign id to a list
 * of country codes and system feature names. It then allows the campaign if it has no filter or if
 * the device matches any listed item. Entries persist in the static map between calls, and a
 * campaign id seen again replaces its earlier list.
 */
package com.syvavo.ads.targeting;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CampaignFilter
{
	private static HashMap<String, List<String>> filters = new HashMap<String, List<String>>();

	private static boolean loadFilters(Context context)
	{

		boolean isLoaded = false;
		XmlPullParser parser = null;
		try (InputStream in = context.getAssets().open("filters.xml"))
		{
			parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(in, null);

			String tag = null;
			int eventType = parser.getEventType();

			isLoaded = true;

			String filterKey = null;
			List<String> items = null;

			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{

					tag = parser.getName();

					if(tag.equalsIgnoreCase("filter"))
					{
						// The campaign attribute keys the items gathered until this filter's end
						// tag.
						filterKey = parser.getAttributeValue(null, "campaign");
					}
				}
				else if(eventType == XmlPullParser.TEXT)
				{
					if(tag != null)
					{
						if(tag.equalsIgnoreCase("country"))
						{
							// Countries and features share one list; their order is kept but not
							// which kind each item is.
							if(items == null)
							{
								items = new ArrayList<String>();
							}

							String country = parser.getText();

							if(country != null
									&& !country.equalsIgnoreCase(""))
							{
								items.add(country);
							}
						}
						else if(tag.equalsIgnoreCase("feature"))
						{
							if(items == null)
							{
								items = new ArrayList<String>();
							}

							String feature = parser.getText();

							if(feature != null
									&& !feature.equalsIgnoreCase(""))
							{
								items.add(feature);
							}
						}
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					// A filter with no non-empty items is not stored; its key stays until the next
					// filter start replaces it.
					String endTag = parser.getName();

					if(endTag.equalsIgnoreCase("filter"))
					{

						if(items != null && items.size() > 0)
						{
							filters.put(filterKey, items);

							filterKey = null;
							items = null;
						}

					}
					else if(endTag.equalsIgnoreCase("country")
							|| endTag.equalsIgnoreCase("feature"))
					{
						// Clears the tag so text between elements is not taken as an item.
						tag = null;
					}
				}
				eventType = parser.next();
			}
		}

		catch(XmlPullParserException e)
		{
			isLoaded = false;
			e.printStackTrace();
		}
		catch(IOException e)
		{
			Log.v("No Config Found", e.getMessage());

			isLoaded = false;
		}

		return isLoaded;
	}

	public static boolean isAllowed(Context context, String campaignId)
	{
		boolean isFilterApplied = false;
		boolean isFilterMatched = false;
		if(loadFilters(context))
		{
			if(filters != null && filters.size() > 0)
			{
				if(filters.containsKey(campaignId))
				{
					List<String> filterItems = filters.get(campaignId);

					// The locale's country is matched in three-letter ISO form, e.g. "USA", as an
					// exact, case-sensitive string.
					if(filterItems.indexOf(context.getResources()
							.getConfiguration().locale.getISO3Country()) != -1)
					{
						Log.v("Filter Passed", "Passed");
						isFilterMatched = true;
					}

					// Every item, country codes included, is also checked as a system feature
					// name, so one present feature such as "android.hardware.camera" is enough to
					// match.
					for(String item: filterItems)
					{
						if(!item.equalsIgnoreCase(""))
						{
							if(context.getPackageManager()
									.hasSystemFeature(item))
							{
								isFilterMatched = true;
							}
						}
					}

					isFilterApplied = true;

				}
			}
		}


		// Allowed when loading fails, when the campaign has no filter, or when a filter matched;
		// denied only when a filter exists and nothing matched.
		return isFilterApplied == false || isFilterMatched == true;
	}
}
