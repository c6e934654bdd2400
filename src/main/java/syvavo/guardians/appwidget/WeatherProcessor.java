package syvavo.guardians.appwidget;

import com.google.gson.Gson;

import valrarix._datafeed.FeedListener;
import valrarix._datafeed.FeedProcessor;
import valrarix._engine30.EngineLog;
import valrarix._syvavo.weather.WeatherInfo;

import java.util.ArrayList;

/**
 * Reads the weather feed's JSON into a WeatherInfo and hands it to the weather listeners. Data that
 * is missing or unreadable leaves them with the weather they had.
 */
public class WeatherProcessor extends FeedProcessor
{
  @Override
  public void deliver(String data, ArrayList<FeedListener> listeners)
  {
    WeatherInfo weather = null;
    try
    {
      // Gson returns null for null or empty data, so that case is handled the same way as
      // unreadable data.
      weather = new Gson().fromJson(data, WeatherInfo.class);
    }
    catch (Exception x)
    {
      EngineLog.error(" - ERROR: unreadable weather: " + x);
    }
    if (weather == null) return;
    for (FeedListener listener : listeners)
    {
      // Other listener types are skipped; every WeatherListener gets the same instance.
      if (listener instanceof WeatherListener) ((WeatherListener)listener).weather = weather;
    }
    return;
  }
}
