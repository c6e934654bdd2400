package syvavo.guardians.appwidget;

import android.content.Context;
import android.preference.PreferenceManager;

import syvavo.guardians.R;
import valrarix._datafeed.DataFeed;
import valrarix._engine30.DebugUtil;
import valrarix._engine30.EngineLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Current weather at the device's location, fetched as JSON from the weather service whose address
 * is the setting "pref_weather_service" (default: the string weather_service_url).
 */
public class WeatherFeed extends DataFeed
{
  public static final int FEED_ID = 1;


  /**
   * Null when the location is unknown or the service cannot be reached.
   */
  @Override
  public String fetchData()
  {
    final Context context = getAppContext();
    final double[] position = DebugUtil.getLocation(context);
    // A location of exactly 0,0 counts as unknown, so a real fix at that point is skipped too.
    if ((position[0] == 0.0) && (position[1] == 0.0)) return null;

    final String service = PreferenceManager.getDefaultSharedPreferences(context)
      .getString("pref_weather_service", context.getString(R.string.weather_service_url));
    try
    {
      // Locale.US keeps the decimal point a dot. Four decimals give, e.g.,
      // lat=52.5200&lon=13.4050.
      final URL url = new URL(String.format(Locale.US, "%s?lat=%.4f&lon=%.4f", service, position[0], position[1]));
      final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
      // Allows 15 s each to connect and to read. A timeout throws and ends in the catch below with
      // null.
      connection.setConnectTimeout(15000);
      connection.setReadTimeout(15000);
      try
      {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
        final InputStream in = connection.getInputStream();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        // Stops at the end of the stream, where read returns -1.
        for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
        return out.toString("UTF-8");
      }
      finally
      {
        // Runs on every exit, including the early return on a non-OK response.
        connection.disconnect();
      }
    }
    catch (Exception x)
    {
      EngineLog.error(" - ERROR: weather fetch failed: " + x);
      return null;
    }
  }


  /**
   * Half an hour between fetches.
   */
  @Override
  protected long getRefreshInterval()
  {
    // 30 min × 60 s × 1000 ms = 1,800,000 ms.
    return 30 * 60 * 1000l;
  }


  @Override
  protected int getFeedId()
  {
    return FEED_ID;
  }
}
