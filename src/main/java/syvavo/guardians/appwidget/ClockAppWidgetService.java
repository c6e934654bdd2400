package syvavo.guardians.appwidget;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.IBinder;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;

import valrarix._datafeed.DataFeedService;
import valrarix._datafeed.FeedHandler;
import valrarix._datafeed.FeedRegistry;
import valrarix._engine30.EngineLog;
import valrarix._engine30.appwidget.AppWidgetController;
import valrarix._engine30.appwidget.AppWidgetProviderBase;
import valrarix._engine30.appwidget.AppWidgetService;
import valrarix._syvavo.weather.WeatherInfo;

/**
 * Runs the clock widgets: one ClockAppWidget per widget id, settings kept per id in the default
 * preferences, and the current weather from the weather feed of the DataFeedService.
 */
public class ClockAppWidgetService extends AppWidgetService implements ServiceConnection
{
  /**
   * The methods below match these strings exactly, so any change must reach every sender of these
   * intents.
   */
  public static final String ACTION_CLOCK_CLICK = "syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_CLOCK_CLICK";
  public static final String ACTION_SINGLE_CLICK = "syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_SINGLE_CLICK";
  public static final String ACTION_CONFIG_CLICK = "syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_CONFIG_CLICK";
  public static final String ACTION_WEATHER_CLICK = "syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_WEATHER_CLICK";
  public static final String ACTION_UNLOCK = "syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_UNLOCK";

  /**
   * Created with the service, so getWeather can be called before the feed connects; it yields null
   * until then.
   */
  protected final WeatherListener listener = new WeatherListener();
  protected FeedHandler feedHandler = null;
  protected Messenger feedService = null;
  protected SharedPreferences preferences = null;
  protected bh analytics = null;
  protected Typeface font = null;


  /**
   * The widget settings and the tracker come first, because the base class builds the
   * controllers of the widgets that already exist.
   */
  @Override
  public void onCreate()
  {
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    analytics = al.a(getApplicationContext()).a("UA-00000000-0");
    super.onCreate();

    // Registered before the bind below, so the weather feed id is mapped to its classes before any
    // subscription.
    FeedRegistry.register(WeatherFeed.FEED_ID, WeatherFeed.class, WeatherProcessor.class);
    feedHandler = new FeedHandler();
    // The listener is in place before the subscription made in onServiceConnected.
    feedHandler.addListener(listener);
    // Binding is asynchronous, so the subscription waits for onServiceConnected.
    bindService(new Intent(this, DataFeedService.class), this, BIND_AUTO_CREATE);
    return;
  }


  @Override
  public void onDestroy()
  {
    // Unsubscribes only while connected; the Messenger is null before the first connect and after
    // a disconnect.
    if (feedService != null) feedHandler.unsubscribe(feedService, WeatherFeed.FEED_ID, null);
    unbindService(this);
    super.onDestroy();
    return;
  }


  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    feedService = new Messenger(binder);
    // Subscribes again on every connect, including a reconnect after onServiceDisconnected.
    feedHandler.subscribe(feedService, WeatherFeed.FEED_ID, null);
    return;
  }


  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    feedService = null;
    return;
  }


  /**
   * The widget font from the assets, or null (the default font) when it is missing.
   */
  public Typeface getFont()
  {
    // A failed load leaves font null, so the next call tries again.
    if (font == null)
    {
      try
      {
        font = Typeface.createFromAsset(getAssets(), "fonts/venusrisingrg.ttf");
      }
      catch (Exception x)
      {
        EngineLog.error(" - ERROR: widget font missing");
      }
    }
    return font;
  }


  /**
   * The latest weather from the feed, or null before the first one.
   */
  public WeatherInfo getWeather()
  {
    return listener.weather;
  }


  @Override
  protected Class<? extends AppWidgetProviderBase> getProviderClass()
  {
    return ClockAppWidgetProvider.class;
  }


  @Override
  protected AppWidgetController createController(int widgetId)
  {
    // The widget's settings come from the stored preferences, written there by savePreferences.
    final ClockAppWidget widget = new ClockAppWidget(widgetId, analytics);
    widget.loadPreferences(preferences);
    return widget;
  }


  @Override
  protected AppWidgetController createControllerFromIntent(int widgetId, Intent intent)
  {
    final ClockAppWidget widget = new ClockAppWidget(widgetId, analytics);
    // Takes the same path as a later settings intent: read the extras, then store them.
    onWidgetIntent(widget, intent);
    return widget;
  }


  /**
   * Stops the chime and drops the stored settings of the widget being removed.
   */
  @Override
  protected void onWidgetRemoved(AppWidgetController controller)
  {
    ((ClockAppWidget)controller).stopChime();
    ((ClockAppWidget)controller).clearPreferences(preferences);
    return;
  }


  /**
   * Settings from the configuration activity.
   */
  @Override
  protected void onWidgetIntent(AppWidgetController controller, Intent intent)
  {
    ((ClockAppWidget)controller).loadFromIntent(intent);
    ((ClockAppWidget)controller).savePreferences(preferences);
    return;
  }


  @Override
  protected boolean isActionStart(String action)
  {
    // These four actions start; ACTION_SINGLE_CLICK alone ends.
    return TextUtils.equals(action, ACTION_CLOCK_CLICK) || TextUtils.equals(action, ACTION_CONFIG_CLICK)
      || TextUtils.equals(action, ACTION_WEATHER_CLICK) || TextUtils.equals(action, ACTION_UNLOCK);
  }


  @Override
  protected boolean isActionEnd(String action)
  {
    return TextUtils.equals(action, ACTION_SINGLE_CLICK);
  }


  /**
   * A tap on the time waits to see whether a second one follows; a single one ends as the single
   * click. Other taps act at once.
   */
  @Override
  public String resolveAction(String action)
  {
    return TextUtils.equals(action, ACTION_CLOCK_CLICK) ? ACTION_SINGLE_CLICK : null;
  }
}
