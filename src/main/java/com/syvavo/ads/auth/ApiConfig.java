package com.syvavo.ads.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Random;

import com.syvavo.ads.AdInitializer;

/**
 * API params.
 */
public class ApiConfig
{
    /**
     * Cached copy of the stored preference; isStaging overwrites it from the preferences on every
     * call.
     */
    public static boolean staging = false;
    public static int maxOffsetMinutes = 60;

    /**
     * Return a random offset (in millis) to add to time outs to avoid spikes at the server.
     * 
     * @param ttl
     *            Time out in minutes to use for random offset.
     * @return A random offset (in milliseconds), a whole number of minutes below the provided TTL.
     */
    public static int randomOffsetMillis(int ttl)
    {
        int randomOffsetMillis = 0;

        // Random.nextInt throws for a bound of zero or below, so such a ttl gives an offset of 0.
        if (ttl > 0)
        {
            // Offset is 0 to ttl-1 whole minutes, e.g. ttl 60 gives 0 to 3,540,000 ms. A ttl above
            // 35791 overflows the int product.
            randomOffsetMillis = (new Random()).nextInt(ttl) * 60 * 1000;
        }

        Log.v("Random Offset Time", randomOffsetMillis + "");

        return randomOffsetMillis;
    }

    /**
     * Gets the marketing base URL to be used for requests, depending on the staging setting.
     * 
     * @param context
     *            Activity context.
     * @return The base URL to be used for requests.
     */
    public static String getMarketingUrl(Context context)
    {
        return isStaging(context) ? backend("https://preprod-backend.example") + "/marketing/"
                : backend("https://ads-backend.example") + "/marketing/";
    }

    public static String getFeedUrl(Context context)
    {
        return isStaging(context) ? backend("https://preprod-backend.example") + "/feed/ads/"
                : backend("https://ads-backend.example") + "/feed/ads/";
    }

    /**
     * Scheme and host of a backend: the given one, unless the system property "syvavo.ads.backend"
     * names another, such as a server on this machine.
     */
    public static String backend(String host)
    {
        // When set, the property replaces both the staging and the production host.
        return System.getProperty("syvavo.ads.backend", host);
    }

    public static int getIconResId(Context context)
    {
        AdInitializer.ensureInitialized();
        return context.getApplicationInfo().icon;
    }

    /**
     * Whether the current platform supports Froyo (API level 8) or better.
     */
    public static boolean supportsFroyo()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
    }

    /**
     * Whether the current platform supports Gingerbread (API level 9) or better.
     */
    public static boolean supportsGingerbread()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Whether the current platform supports Honeycomb (API level 11) or better.
     */
    public static boolean supportsHoneycomb()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Whether the current platform supports Honeycomb MR1 (API level 12) or better.
     */
    public static boolean supportsHoneycombMR1()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Whether staging is enabled. When enabled, requests are sent to the staging server.
     * 
     * @param context
     *            Activity context.
     * @return Whether staging is enabled.
     */
    public static boolean isStaging(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("staging", Context.MODE_PRIVATE);
        // The in-memory value is only the default, so a stored preference always wins and an unset
        // one keeps the field.
        staging = prefs.getBoolean("isStaging", staging);

        return staging;
    }

    public static void setStaging(Context context, boolean staging)
    {
        SharedPreferences prefs = context.getSharedPreferences("staging", Context.MODE_PRIVATE);
        // commit() writes synchronously, so a later isStaging call from any context reads the new
        // value.
        prefs.edit().putBoolean("isStaging", staging).commit();
        ApiConfig.staging = staging;
    }

    /**
     * Returns the ID in the resource bundle given a type and name.
     * 
     * @param context
     *            Activity context.
     * @param packageName
     *            The package to search for the ID.
     * @param type
     *            The resource type.
     * @param name
     *            The name of the resource.
     * @return The integer ID of the resource.
     */
    public static int getResourceId(Context context, String packageName, String type, String name)
    {
        // getIdentifier returns 0 for an unknown resource, and a thrown exception also leaves 0,
        // so callers must treat 0 as not found.
        int id = 0;
        try
        {
            id = context.getResources().getIdentifier(name, type, packageName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return id;
    }

}
