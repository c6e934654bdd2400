package syvavo.guardians.appwidget;

import android.os.Bundle;

import valrarix._datafeed.FeedListener;
import valrarix._engine30.EngineLog;
import valrarix._syvavo.weather.WeatherInfo;

/**
 * Keeps the latest weather that the weather feed delivered; null until the first one.
 */
public class WeatherListener implements FeedListener
{
  /**
   * volatile because WeatherProcessor writes it and the service reads it, possibly on different
   * threads.
   */
  public volatile WeatherInfo weather = null;


  @Override
  public void onDataLoaded(int feedId, Bundle data)
  {
    // Weather does not come through this callback: WeatherProcessor.deliver sets the field
    // directly.
    return;
  }


  @Override
  public void onDataFailed(int feedId, Bundle data)
  {
    EngineLog.error(" - ERROR: weather subscription failed");
    return;
  }


  @Override
  public void onDataRemoved(int feedId, Bundle data)
  {
    return;
  }


  @Override
  public void onRemoveFailed(int feedId, Bundle data)
  {
    return;
  }
}
