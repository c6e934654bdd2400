/*
 * Drives one clock home-screen widget. On each tick it takes the service's weather, rebuilds the
 * tinted weather icon when the condition or night flag changes, recomputes night mode and may
 * chime on the hour. On each update it builds RemoteViews from bitmaps drawn for the time, date
 * and temperature, or a promo layout when the clock is not owned. Settings arrive from an intent
 * or from SharedPreferences keys suffixed with the widget id, and are written back under the same
 * keys. Clicks come back as action strings that launch activities or start spoken phrases, and
 * chimePending keeps spoken phrases from overlapping.
 */
package syvavo.guardians.appwidget;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.RemoteViews;

import syvavo.guardians.PhraseGenerator;
import syvavo.guardians.R;
import syvavo.guardians.market.PurchaseState;

import com.google.a.a.a.bh;

import valrarix._syvavo.PlaybackStopListener;
import valrarix._syvavo.weather.WeatherData;
import valrarix._syvavo.weather.WeatherInfo;
import valrarix._engine30.AppContext;
import valrarix._engine30.DebugUtil;
import valrarix._engine30.EngineLog;
import valrarix._engine30.appwidget.AppWidgetConfigActivity;
import valrarix._engine30.appwidget.AppWidgetController;
import valrarix._engine30.appwidget.AppWidgetService;
import valrarix._engine30.appwidget.WidgetBitmapRenderer;
import valrarix.solar.SolarCalculator;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * Controller for a single widget id; it also acts as the phrase generator's playback listener so
 * that a failed phrase can release chimePending.
 */
public class ClockAppWidget extends AppWidgetController implements PlaybackStopListener
{
  /**
   * Recolored 128x128 copy of the condition drawable, rebuilt by reloadWeatherIcon, which recycles
   * the old bitmap first, so any reference held elsewhere becomes unusable.
   */
  protected Bitmap weatherIcon = null;
  
  protected boolean use24Hour = false;
  protected boolean useCelsius = false;
  protected boolean useSound = false;
  protected boolean announceHour = false;
  protected boolean newWidget = false;
  protected boolean purchased = false;
  /**
   * Only "yellow" and "purple" are matched when choosing colors and layouts.
   */
  protected String clockType = "purple";
  protected WeatherInfo weather = null;
  /**
   * Set on every tick by updateNightMode, either from the sun times at the device location or from
   * a fixed hour window.
   */
  protected boolean night = false;
  
  protected final SolarCalculator solarCalculator = new SolarCalculator();
  
  protected final java.util.Calendar calendar = Calendar.getInstance();

  /**
   * True while a phrase started by this widget may still be playing; while it is true, hourly
   * chimes and click-triggered speech are both skipped.
   */
  protected boolean chimePending = false;
  /**
   * Time in ms of the last accepted hourly chime; maybeChime needs more than 60000 ms to pass
   * since then.
   */
  protected long lastChimeTime = 0l;
  
  protected final PhraseGenerator phraseGenerator = new PhraseGenerator(AppContext.getContext());
  
  protected final bh analytics;
  
  public ClockAppWidget(int widgetId, bh analytics)
  {
    super(widgetId);
    // Registration lets onPlayFailed clear chimePending when playback fails.
    phraseGenerator.setListener(this);
    this.analytics = analytics;
  }
  
  
  /**
   * Foreground color for time and date text: 0xFF00253F for "yellow", white for "purple", and
   * white for any other value, including null.
   */
  private int getTypeColor(String clockType)
  {
    // Default to WHITE
    int color = 0xFFFFFFFF;
    if (TextUtils.equals(clockType, "yellow") == true) color = 0xFF00253F;
    else if (TextUtils.equals(clockType, "purple") == true) color = 0xFFFFFFFF;
    return color;
  }
  
  
  /**
   * Accent color for the temperature text and the weather icon tint; it matches types the same way
   * getTypeColor does.
   */
  private int getTypeBackgroundColor(String clockType)
  {
    // Default to WHITE
    int color = 0xFFFFFFFF;
    if (TextUtils.equals(clockType, "yellow") == true) color = 0xFF311757;
    else if (TextUtils.equals(clockType, "purple") == true) color = 0xFFFFFFFF;
    return color;
  }
  
  
  /**
   * Maps condition text to a drawable by exact match. Null becomes empty, and any unknown text
   * gives the none drawable. Only sunny, partly cloudy, cloudy and storm have night variants, and
   * they are chosen by the night argument.
   */
  protected int iconForCondition(String text, boolean night)
  {
    if (text != null) text = text.toLowerCase(Locale.ENGLISH);
    else text = "";

    if (text.contentEquals("sunny") == true) return night == false ? R.drawable.appwidget_weather_condition_fair : R.drawable.appwidget_weather_condition_fair_night;
    if (text.contentEquals("rain") == true) return R.drawable.appwidget_weather_condition_rain;
    if (text.contentEquals("overcast") == true) return R.drawable.appwidget_weather_condition_overcast;
    if (text.contentEquals("partly cloudy") == true) return night == false ? R.drawable.appwidget_weather_condition_partlycloudy : R.drawable.appwidget_weather_condition_partlycloudy_night;
    if (text.contentEquals("cloudy") == true) return night == false ? R.drawable.appwidget_weather_condition_mostlycloudy : R.drawable.appwidget_weather_condition_mostlycloudy_night;
    if (text.contentEquals("snow") == true) return R.drawable.appwidget_weather_condition_snow;
    if (text.contentEquals("icy") == true) return R.drawable.appwidget_weather_condition_icy;
    if (text.contentEquals("storm") == true) return night == false ? R.drawable.appwidget_weather_condition_storm : R.drawable.appwidget_weather_condition_storm_night;
    if (text.contentEquals("thunderstorm") == true) return R.drawable.appwidget_weather_condition_thunderstorm;
    if (text.contentEquals("mist") == true) return R.drawable.appwidget_weather_condition_fog;
    return R.drawable.appwidget_weather_condition_none;
  }
  
  
  /**
   * Example: 2:05 PM has HOUR 2 and PM, so it shows 14 in 24-hour mode and 2 in 12-hour mode; noon
   * has HOUR 0 and PM, so it shows 12 in both modes; midnight shows 0 in 24-hour mode and 12 in
   * 12-hour mode.
   */
  protected String formatTime(Calendar calendar, Resources resources)
  {
    // Calendar.HOUR runs from 0 to 11, so both branches adjust it.
    int hour = calendar.get(Calendar.HOUR);
    if (use24Hour == true)
    {
      if (calendar.get(Calendar.AM_PM) == Calendar.PM)
      {
        hour += 12;
        if (hour >= 24) hour -= 12;
      }
    }
    else
    {
      if (hour == 0) hour = 12;
    }
    // The format resource gets the hour and then the minute as its two arguments.
    return String.format(resources.getString(R.string.appwidget_clock_format),
                         hour,
                         calendar.get(Calendar.MINUTE));
  }
  
  
  /**
   * Stops any phrase that is playing and releases the pending flag, so the next hour or click can
   * speak again.
   */
  public void stopChime()
  {
    phraseGenerator.stop();
    chimePending = false;
  }
  
  
  /**
   * Uses the solar calculation when a location is available; otherwise it falls back to fixed
   * hours in which 7 through 17 count as day and every other hour as night.
   */
  protected void updateNightMode(long time)
  {
    double[] position = DebugUtil.getLocation(AppContext.getContext());

    calendar.setTimeInMillis(time);
    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
    // A coordinate of exactly 0.0 counts as having no location, so the fixed-hours branch is used.
    if ((position[0] != 0.0) && (position[1] != 0.0))
    {
      solarCalculator.setLocation((float)position[0], (float)position[1]);

      // Minutes since midnight; for example, 18:30 gives 18*60+30 = 1110.
      int currentMinute = (currentHour * 60) + calendar.get(Calendar.MINUTE);
      solarCalculator.calculate(currentMinute, true);

      // Day only when a sunrise minute was found and either a sunset minute was found or the night
      // factor is at most 0.5; a sunrise minute of 0 always gives night.
      if ((solarCalculator.getSunriseMinute() != 0) &&
          ((solarCalculator.getSunsetMinute() != 0) || !(solarCalculator.getNightFactor() > 0.5)))
      {
        night = false;
      }
      else
      {
        night = true;
      }
    }
    else
    {
      // Hardcode the hours of darkness
      if ((currentHour > 6) &&
          (currentHour < 18))
      {
        night = false;
      }
      else
      {
        night = true;
      }
    }
    return;
  }
  
  
  /**
   * Applies settings carried by the configuration intent under the same extra keys that
   * onActivityIntent writes. A missing boolean becomes false, and a missing type becomes purple
   * through setClockType.
   */
  public void loadFromIntent(Intent intent)
  {
    setClockType(intent.getStringExtra("appwidgetclocktype"));
    setUse24Hour(intent.getBooleanExtra("appwidgetclock24hour", false));
    setUseCelsius(intent.getBooleanExtra("appwidgetclockusecelsius", false));
    setUseSound(intent.getBooleanExtra("appwidgetclockusesound", false));
    setAnnounceHour(intent.getBooleanExtra("appwidgetclockannouncehour", false));
    // newWidget only turns on here: once it is set by preferences or an earlier intent, an intent
    // without the extra leaves it true.
    newWidget = newWidget || intent.getBooleanExtra("appwidgetclocknewwidget", false);
    purchased = intent.getBooleanExtra("appwidgetclockpurchased", false);
    // startUpdate is called only for a new widget whose intent reports a purchase.
    if ((newWidget == true) &&
        (purchased == true))
    {
      startUpdate();
    }
    return;
  }
  
  
  /**
   * Reads per-widget keys suffixed with widgetId, using the same defaults as loadFromIntent; for
   * widget id 0 nothing is read and the current values stay.
   */
  public void loadPreferences(SharedPreferences sharedPrefs)
  {
    if (widgetId != 0)
    {
      // These key strings must match savePreferences and clearPreferences exactly, or stored
      // settings will not be found or removed.
      setClockType(sharedPrefs.getString("pref_appwidget_clock_type_" + widgetId, "purple"));
      setUse24Hour(sharedPrefs.getBoolean("pref_appwidget_clock_24hour_" + widgetId, false));
      setUseCelsius(sharedPrefs.getBoolean("pref_appwidget_clock_usecelsius_" + widgetId, false));
      setUseSound(sharedPrefs.getBoolean("pref_appwidget_clock_usesound_" + widgetId, false));
      setAnnounceHour(sharedPrefs.getBoolean("pref_appwidget_clock_announcehour_" + widgetId, false));
      // Unlike loadFromIntent, this replaces newWidget with the stored value instead of OR-ing it
      // in.
      newWidget = sharedPrefs.getBoolean("pref_appwidget_clock_annouceinstall_" + widgetId, false);
    }
    return;
  }
  
  
  /**
   * Does nothing when there is no weather. The icon is set only if reloadWeatherIcon produced one,
   * and the temperature only when the condition text is neither empty nor "none".
   */
  protected void drawWeather(RemoteViews views, Typeface font)
  {
    if (weather != null)
    {
      if (weatherIcon != null)
      {
        views.setImageViewBitmap(R.id.appwidget_clock_weather_condition, weatherIcon);
        views.setOnClickPendingIntent(R.id.appwidget_clock_weather_condition, createWeatherIntent());
      }

      if ((TextUtils.isEmpty(weather.conditionText) == false) && (TextUtils.equals(weather.conditionText, "none") == false))
      {
        final WidgetBitmapRenderer renderer = new WidgetBitmapRenderer(this, 125, 80, false);
        String tempText = "";
        try
        {
          // The shown value is clamped to the range -99 to 199: 205 shows 199°, -120 shows -99°,
          // and 72 shows 72°.
          int temp = (useCelsius == true) ? weather.temperatureCelsius : weather.temperatureFahrenheit;
          if (temp > 199) tempText = "199°";
          else if (temp < -99) tempText = "-99°";
          else tempText = String.format(Locale.ENGLISH, "%d°", temp);
        }
        catch (Exception x) {}
        renderer.setColor(getTypeBackgroundColor(clockType));
        renderer.setAlign(Align.CENTER);
        renderer.setTextSize(44f);
        renderer.setTypeface(font);
        // With center alignment, x 62.5 is the middle of the 125-pixel-wide bitmap; 60 is the
        // baseline inside its 80-pixel height.
        renderer.drawText(tempText, 62f + 0.5f, 60f);
        renderer.setBitmapOn(views, R.id.appwidget_clock_weather_temperature);
        views.setOnClickPendingIntent(R.id.appwidget_clock_weather_temperature, createWeatherIntent());
      }
    }
    return;
  }


  /**
   * Draws two centered lines of white promo text into a 554x136 bitmap at baselines 61.2 and
   * 115.6; x 277 is half the width.
   */
  protected void drawPromo(RemoteViews views, Typeface font, Resources resources)
  {
    final WidgetBitmapRenderer renderer = new WidgetBitmapRenderer(this, 554, 136, false);
    renderer.setColor(0xFFFFFFFF);
    renderer.setTextSize(59.84f);
    renderer.setAlign(Align.CENTER);
    renderer.setTypeface(font);
    renderer.drawText(resources.getString(R.string.appwidget_clock_promo_1), 
                      554f * 0.5f, 61.2f);
    renderer.drawText(resources.getString(R.string.appwidget_clock_promo_2), 
                      554f * 0.5f, 115.6f);
    renderer.setBitmapOn(views, R.id.appwidget_promo_text);
    // Tapping the promo sends the unlock action, which onDelayedAction handles.
    views.setOnClickPendingIntent(R.id.appwidget_promo_text, createUnlockIntent());
    return;
  }


  protected void drawTime(RemoteViews views, Typeface font, Calendar time, Resources resources)
  {
    // Time.
    {
      final String timeText = formatTime(time, resources);
      final WidgetBitmapRenderer renderer = new WidgetBitmapRenderer(this, 300, 64, false);
      float centerX = 120f;
      final Rect drawBounds = new Rect();

      // Yellow uses larger text and moves the center from 120 to 150.
      if (TextUtils.equals(clockType, "yellow") == true)
      {
        renderer.setTextSize(56.96f);
        centerX += 30f;
      }
      else
      {
        renderer.setTextSize(48f);
      }

      renderer.setColor(getTypeColor(clockType));
      renderer.setAlign(Align.CENTER);
      renderer.setTypeface(font);
      // The text is measured first so the AM/PM marker can start just past the right edge of the
      // centered time. That edge is centerX plus half the width, so a 100-pixel-wide time centered
      // at 120 ends at 170 and the marker starts at 174.
      renderer.measureText(timeText, drawBounds);
      renderer.drawText(timeText, centerX, 51.2f);
      if (use24Hour == false)
      {
        String amPmText = resources.getString(
          time.get(Calendar.AM_PM) == Calendar.PM ? R.string.appwidget_clock_pm : R.string.appwidget_clock_am);
        float amPmSize = 16.0f;
        renderer.drawTextStyled(amPmText, centerX + 4.0f + ((drawBounds.right - drawBounds.left) * 0.5f), 48f, getTypeColor(clockType), amPmSize, Align.LEFT, font);
      }
      renderer.setBitmapOn(views, R.id.appwidget_clock_time);
      views.setOnClickPendingIntent(R.id.appwidget_clock_time, createClockIntent());
    }

    // Date.
    {
      // The date gets its own 400x64 bitmap; x 200 centers it, and it is drawn at size 34.56 in
      // the foreground color.
      final WidgetBitmapRenderer renderer = new WidgetBitmapRenderer(this, 400, 64, false);
      final String dateText = formatDate(time, resources);

      renderer.drawTextStyled(dateText, 200f, 48f, getTypeColor(clockType), 34.56f, Align.CENTER, font);

      renderer.setBitmapOn(views, R.id.appwidget_clock_date);
    }
    return;
  }


  /**
   * Work done on each tick: refresh the weather state and icon, recompute night mode, and chime on
   * the hour only while the clock is owned.
   */
  @Override
  public void onTick(AppWidgetService service, long currentTimeMillis)
  {
    // Determine whether we need to update the weather icon.
    boolean updateWeatherIcon = false;
    WeatherInfo newWeather = ((ClockAppWidgetService)service).getWeather();
    // The icon is rebuilt when weather first appears or when its condition text or night flag
    // changes. A null newWeather keeps the old bitmap, but weather still becomes null, so
    // drawWeather then draws nothing.
    if ((weather == null) && (newWeather != null))
    {
      updateWeatherIcon = true;
    }
    else if ((weather != null) && (newWeather != null))
    {
      if ((TextUtils.equals(weather.conditionText, newWeather.conditionText) == false) || (weather.isNight != newWeather.isNight)) updateWeatherIcon = true;
    }
    // weather must be assigned before reloadWeatherIcon runs, because that method reads it.
    weather = newWeather;
    if (updateWeatherIcon == true) reloadWeatherIcon();
    
    // Determine whether we need to update the night mode.
    updateNightMode(currentTimeMillis);

    // Phrase generator.
    if (PurchaseState.isClockOwned() == true) maybeChime(currentTimeMillis);
    return;
  }


  /**
   * A non-empty type also rebuilds the icon, because the tint depends on the type; an empty or
   * null type resets to purple without reloading the icon.
   */
  public void setClockType(String type)
  {
    if (TextUtils.isEmpty(type) == false)
    {
      clockType = type;
      reloadWeatherIcon();
    }
    else clockType = "purple";
    return;
  }


  public void setUse24Hour(boolean use24)
  {
    use24Hour = use24;
    return;
  }


  public String getClockType()
  {
    return clockType;
  }

  
  /**
   * Uses fixed English three-letter day and month names whatever the locale; any unmatched value
   * falls through to MON or JAN. Example: Tuesday 5 March gives TUE, MAR and 5 as the three format
   * arguments.
   */
  protected String formatDate(Calendar calendar, Resources resources)
  {
    String dow = "MON";
    switch (calendar.get(Calendar.DAY_OF_WEEK))
    {
      case Calendar.SUNDAY:
        dow = "SUN";
      break;
      default:
      case Calendar.MONDAY:
        dow = "MON";
      break;
      case Calendar.TUESDAY:
        dow = "TUE";
      break;
      case Calendar.WEDNESDAY:
        dow = "WED";
      break;
      case Calendar.THURSDAY:
        dow = "THU";
      break;
      case Calendar.FRIDAY:
        dow = "FRI";
      break;
      case Calendar.SATURDAY:
        dow = "SAT";
      break;
    }

    String moy = "JAN";
    switch (calendar.get(Calendar.MONTH))
    {
      default:
      case Calendar.JANUARY:
        moy = "JAN";
      break;
      case Calendar.FEBRUARY:
        moy = "FEB";
      break;
      case Calendar.MARCH:
        moy = "MAR";
      break;
      case Calendar.APRIL:
        moy = "APR";
      break;
      case Calendar.MAY:
        moy = "MAY";
      break;
      case Calendar.JUNE:
        moy = "JUN";
      break;
      case Calendar.JULY:
        moy = "JUL";
      break;
      case Calendar.AUGUST:
        moy = "AUG";
      break;
      case Calendar.SEPTEMBER:
        moy = "SEP";
      break;
      case Calendar.OCTOBER:
        moy = "OCT";
      break;
      case Calendar.NOVEMBER:
        moy = "NOV";
      break;
      case Calendar.DECEMBER:
        moy = "DEC";
      break;
    }

    return String.format(resources.getString(R.string.appwidget_clock_date_format), dow, moy, calendar.get(Calendar.DAY_OF_MONTH));
  }


  /**
   * Chimes at minute zero at most once per 60 s. chimePending is set only if checkTime accepts
   * the request, and is cleared here once playback has stopped.
   */
  protected void maybeChime(long currentTimeMillis)
  {
    // Possibly chime.
    if ((chimePending == false) && ((currentTimeMillis - lastChimeTime) > 60000l))
    {
      // A fresh Calendar built from currentTimeMillis supplies the minute being checked.
      final java.util.Calendar date = java.util.Calendar.getInstance();
      date.setTimeInMillis(currentTimeMillis);
      // All three conditions must hold: with both flags on, 09:00:30 passes and 09:01 does not.
      if ((useSound == true) && 
          (announceHour == true) && 
          (date.get(java.util.Calendar.MINUTE) == 0))
      {
        chimePending = phraseGenerator.checkTime(date, use24Hour, true, true);
        if (chimePending == true) lastChimeTime = currentTimeMillis;
      }
    }
    // Polling isPlaying releases the flag on the first tick after playback ends, and that includes
    // playback started by click actions.
    if ((chimePending == true) && (phraseGenerator.isPlaying() == false))
    {
      chimePending = false;
    }
    return;
  }


  /**
   * Copies the current settings into the intent that opens configuration, using the keys
   * loadFromIntent reads. purchased reflects ownership now, and newWidget is not sent.
   */
  @Override
  protected void onActivityIntent(Intent intent)
  {
    intent.putExtra("appwidgetclocktype", getClockType());
    intent.putExtra("appwidgetclock24hour", getUse24Hour());
    intent.putExtra("appwidgetclockusecelsius", getUseCelsius());
    intent.putExtra("appwidgetclockusesound", getUseSound());
    intent.putExtra("appwidgetclockannouncehour", getAnnounceHour());
    intent.putExtra("appwidgetclockpurchased", PurchaseState.isClockOwned());
    return;
  }


  /**
   * Writes every setting plus newWidget under widget-suffixed keys with a synchronous commit;
   * widget id 0 is ignored.
   */
  public void savePreferences(SharedPreferences sharedPrefs)
  {
    if (widgetId != 0)
    {
      final SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putString("pref_appwidget_clock_type_" + widgetId, getClockType());
      editor.putBoolean("pref_appwidget_clock_24hour_" + widgetId, getUse24Hour());
      editor.putBoolean("pref_appwidget_clock_usecelsius_" + widgetId, getUseCelsius());
      editor.putBoolean("pref_appwidget_clock_usesound_" + widgetId, getUseSound());
      editor.putBoolean("pref_appwidget_clock_announcehour_" + widgetId, getAnnounceHour());
      editor.putBoolean("pref_appwidget_clock_annouceinstall_" + widgetId, newWidget);
      editor.commit();
    }
    return;
  }


  /**
   * Rebuilds the whole RemoteViews on every call: the clock layout chosen by clock type when the
   * clock is owned, otherwise the promo layout. The result is then handed to the service.
   */
  @Override
  public void onUpdate(AppWidgetService service, long currentTimeMillis)
  {
    // Update the widget view.
    if (widgetId != 0)
    {
      RemoteViews views = null;

      final Typeface font = ((ClockAppWidgetService)service).getFont();
      final Calendar time = Calendar.getInstance();
      time.setTimeInMillis(currentTimeMillis);
      final String packageName = AppContext.getContext().getPackageName();
      final Resources resources = AppContext.getResources();

      // Ownership is checked on every update, so the layout switches from promo to clock on the
      // first update after purchase.
      if (PurchaseState.isClockOwned() == true)
      {
        if (TextUtils.equals(clockType, "yellow") == true) views = new RemoteViews(packageName, R.layout.appwidget_clock_layout);
        else if (TextUtils.equals(clockType, "purple") == true) views = new RemoteViews(packageName, R.layout.appwidget_clock_two_layout);

        // DRAW THE TIME
        drawTime(views, font, time, resources);

        // DRAW THE WEATHER
        drawWeather(views, font);

        // CLICK HANDLERS
        views.setOnClickPendingIntent(R.id.appwidget_clock_background, createConfigIntent());
        views.setOnClickPendingIntent(R.id.appwidget_clock_time, createClockIntent());
      }
      else
      {
        views = new RemoteViews(packageName, R.layout.appwidget_clock_promo_layout);

        // DRAW THE PROMO
        drawPromo(views, font, resources);
      }

      // UPDATE THE VIEW
      service.updateWidgetViews(widgetId, views);
    }
    return;
  }
  
  
  /**
   * Only the clock-click action is handled here: it opens the clock intent from DebugUtil if one
   * exists. NEW_TASK is required because the activity is started from the application context
   * rather than an activity.
   */
  @Override
  protected void onImmediateAction(String action)
  {
    if (TextUtils.equals(action, "syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_CLOCK_CLICK") == true)
    {
      final Intent intent = DebugUtil.getClockIntent(AppContext.getContext());
      if (intent != null)
      {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
      }
    }
    return;
  }


  public void setUseCelsius(boolean use)
  {
    useCelsius = use;
    return;
  }


  /**
   * Removes every key that savePreferences writes for this widget id.
   */
  public void clearPreferences(SharedPreferences sharedPrefs)
  {
    if (widgetId != 0)
    {
      final SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.remove("pref_appwidget_clock_type_" + widgetId);
      editor.remove("pref_appwidget_clock_24hour_" + widgetId);
      editor.remove("pref_appwidget_clock_usecelsius_" + widgetId);
      editor.remove("pref_appwidget_clock_usesound_" + widgetId);
      editor.remove("pref_appwidget_clock_announcehour_" + widgetId);
      editor.remove("pref_appwidget_clock_annouceinstall_" + widgetId);
      editor.commit();
    }
    return;
  }


  /**
   * Handles the config, time-speech, weather-speech and unlock actions; speech is skipped when
   * sound is off or a phrase is already pending.
   */
  @Override
  protected void onDelayedAction(String action)
  {
    if (TextUtils.equals(action, "syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_CONFIG_CLICK") == true)
    {
      launch();
    }
    else if (TextUtils.equals(action, "syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_SINGLE_CLICK") == true)
    {
      // Perform audio.
      if ((useSound == true) && (chimePending == false))
      {
        final java.util.Calendar date = java.util.Calendar.getInstance();
        // Click speech uses the current time and leaves lastChimeTime unchanged, so it does not
        // hold back the next hourly chime.
        chimePending = phraseGenerator.checkTime(date, use24Hour, true, false);
        // The interaction is logged through the analytics object passed to the constructor.
        analytics.a("SETTINGS_INTERACTION", "Audio Effect Settings", "Click Audio: time", 0l);
      }
    }
    else if (TextUtils.equals(action, "syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_WEATHER_CLICK") == true)
    {
      // Perform weather audio.
      if ((useSound == true) && (chimePending == false))
      {
        chimePending = phraseGenerator.checkWeather(WeatherData.from(weather), useCelsius);
        analytics.a("SETTINGS_INTERACTION", "Audio Effect Settings", "Click Audio: weather", 0l);
      }
    }
    else if (TextUtils.equals(action, "syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_UNLOCK") == true)
    {
      // Passes UnlockCallback, whose configure sets the unlock-request extra on the intent it
      // receives.
      launchActivity(new UnlockCallback(this));
    }
    return;
  }


  /**
   * Turning sound off stops playback at once and releases chimePending, so nothing is left
   * blocking later speech.
   */
  public void setUseSound(boolean use)
  {
    useSound = use;
    if (useSound == false)
    {
      phraseGenerator.stop();
      chimePending = false;
    }
    return;
  }


  public boolean getUse24Hour()
  {
    return use24Hour;
  }


  public void setAnnounceHour(boolean announce)
  {
    announceHour = announce;
    return;
  }


  public boolean getUseCelsius()
  {
    return useCelsius;
  }


  public boolean getUseSound()
  {
    return useSound;
  }


  public boolean getAnnounceHour()
  {
    return announceHour;
  }


  /**
   * A failed playback releases chimePending directly, so the next chime or click is not blocked.
   */
  @Override
  public void onPlayFailed()
  {
    chimePending = false;
    return;
  }


  @Override
  protected Class<? extends AppWidgetService> getWidgetClass()
  {
    return ClockAppWidgetService.class;
  }


  @Override
  protected Class<? extends AppWidgetConfigActivity> getConfigActivityClass()
  {
    return ClockAppWidgetConfigurationActivity.class;
  }


  /**
   * Recycles the previous icon, then decodes the drawable for the current condition and draws it,
   * tinted, into a new bitmap. weatherIcon stays null if weather is null or decoding throws.
   */
  protected void reloadWeatherIcon()
  {
    if (weatherIcon != null) weatherIcon.recycle();
    weatherIcon = null;

    if (weather != null)
    {
      final InputStream inStream = AppContext.openResource(iconForCondition(weather.conditionText, weather.isNight));
      Bitmap sourceBitmap = null;

      BitmapFactory.Options options = null;
      boolean decodeSuccessful = false;
      try
      {
        options = new BitmapFactory.Options();
        options.inDither = false;
        sourceBitmap = BitmapFactory.decodeStream(inStream, null, options);
        decodeSuccessful = true;
      }
      catch (Exception x) {}
      finally
      {
        // The resource stream is closed whether or not decoding succeeded.
        try
        {
          inStream.close();
        }
        catch (Exception x)
        {
          EngineLog.error(" - ERROR: failed at BitmapFactory.decodeStream!");
        }
      }
      if (decodeSuccessful == true)
      {
        final Paint paint = new Paint();
        // The canvas is a fixed 128x128, and the decoded bitmap is drawn unscaled at the origin.
        weatherIcon = Bitmap.createBitmap(128, 128, Config.ARGB_8888);
        Canvas canvas = new Canvas(weatherIcon);
        // SRC_ATOP keeps the source alpha and replaces its color, so the icon's shape is filled
        // with the accent color.
        paint.setColorFilter(new PorterDuffColorFilter(getTypeBackgroundColor(clockType),
                             PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, paint);
        sourceBitmap.recycle();
      }
    }
    return;
  }


  /**
   * Each click target maps to one action string: the clock click comes back through
   * onImmediateAction, and the others through onDelayedAction.
   */
  protected PendingIntent createConfigIntent()
  {
    return createPendingIntent("syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_CONFIG_CLICK");
  }


  protected PendingIntent createClockIntent()
  {
    return createPendingIntent("syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_CLOCK_CLICK");
  }


  protected PendingIntent createWeatherIntent()
  {
    return createPendingIntent("syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_WEATHER_CLICK");
  }


  protected PendingIntent createUnlockIntent()
  {
    return createPendingIntent("syvavo.guardians.appwidget.ACTION_APPWIDGET_CLOCK_UNLOCK");
  }
}
