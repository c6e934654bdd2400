package com.syvavo.ads.prefs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stores the last known location of the device in UserProfile.
 */
public class LocationHelper
{
    public static void requestLocation(Context context)
    {
        try
        {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The network fix is taken first; without one, the last GPS fix is used.
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null)
            {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location != null)
            {
                UserProfile.setLatitude(Double.toString(location.getLatitude()));
                UserProfile.setLongitude(Double.toString(location.getLongitude()));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
