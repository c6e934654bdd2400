package syvavo.guardians.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.android.vending.billing.InAppBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import syvavo.guardians.R;
import syvavo.guardians.market.PromoType;
import syvavo.guardians.market.PurchaseState;
import valrarix._datafeed.DataFeedService;
import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class ClockAppWidgetTest {
    /**
     * JUnit makes a new instance for each test, so this is the default zone before setClock
     * replaces it; tearDown puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Shadows of every MediaPlayer created, in creation order; spoken() reads the clips from this
     * list, so it grows with each clip and is never cleared within a test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    private Application app;
    private AppWidgetManager manager;
    private ServiceController<ClockAppWidgetService> controller;
    private ClockAppWidgetService service;
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        server = new WeatherServer(new File("stubs/weather/stations.txt"));
        // The address start() returns becomes the weather service preference, so the service's
        // weather requests reach the stub server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_weather_service", server.start()).commit();
        DataFeedService feeds = Robolectric.buildService(DataFeedService.class).create().get();
        // Binding to DataFeedService hands out this instance's binder, so the widget service talks
        // to a feed created in this process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DataFeedService.class), feeds.onBind(null));
        // Every clip reports 100 ms and no preparation delay, so a phrase of a few clips ends well
        // within the 2 s that spoken() idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        // Null when a test never started the service, as in the configuration-only test.
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
        // Ownership is set through a static call and would carry into the next test.
        InAppBilling.setPurchased(PurchaseState.SKU_CLOCK, false);
        TimeZone.setDefault(zone);
    }

    private void startService() {
        controller = Robolectric.buildService(ClockAppWidgetService.class).create();
        service = controller.get();
        // Runs the work that create() posted before a test looks at the service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the widget service the intents sent to it, as the system does. */
    private void deliver() {
        // Posted work runs first, so intents it sends are in the queue before it is drained.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every started-service intent. Only those for the widget service are handed on, by
        // calling onStartCommand directly.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (ClockAppWidgetService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 0);
            }
        }
    }

    /** The home screen adds a widget, the user presses OK in its configuration. */
    private int addWidget() {
        // The widget starts with the promo layout, before any configuration has run.
        int id = shadowOf(manager).createWidget(ClockAppWidgetProvider.class, R.layout.appwidget_clock_promo_layout);
        Activity activity = Robolectric.buildActivity(ClockAppWidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        activity.findViewById(R.id.baseappwidget_configurationactivity_ok_button).performClick();
        // A configuration activity has to finish with RESULT_OK for the home screen to keep the
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        deliver();
        return id;
    }

    private static Bitmap bitmapOf(View widget, int viewId) {
        ImageView view = widget.findViewById(viewId);
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Local time now reads hour:minute, on a Tuesday that is no holiday. */
    private static void setClock(int hour, int minute) {
        long now = System.currentTimeMillis();
        // The target time is built in UTC and then turned into a default zone whose offset makes
        // local "now" read it.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY
                || Arrays.asList(114, 301, 931, 1125, 1).contains(day.get(Calendar.MONTH) * 100 + day.get(Calendar.DAY_OF_MONTH))) {
            day.add(Calendar.DATE, 1);
        }
        // Offset is target minus now: at Monday 10:00 UTC, setClock(15, 20) picks Tuesday 15:20
        // UTC, an offset of +29 h 20 min.
        TimeZone.setDefault(new SimpleTimeZone((int) (day.getTimeInMillis() - now), "Test"));
    }

    /** Plays the phrase to its end; the clips it played, in order. */
    private List<DataSource> spoken() {
        // 20 steps of 100 ms give 2 s of looper time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        List<DataSource> result = new ArrayList<DataSource>();
        for (ShadowMediaPlayer player : players) {
            result.add(player.getDataSource());
        }
        return result;
    }

    private List<DataSource> clips(String... keys) {
        List<DataSource> result = new ArrayList<DataSource>();
        for (String key : keys) {
            // Each clip is compared as an android.resource URI built from its raw resource id, so
            // the player's data source has to be set in that same form.
            int id = app.getResources().getIdentifier(key, "raw", app.getPackageName());
            result.add(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + id)));
        }
        return result;
    }

    @Test
    public void addedAndConfiguredWidgetShowsTimeDateAndWeather() throws Exception {
        InAppBilling.setPurchased(PurchaseState.SKU_CLOCK, true);
        Location london = new Location(LocationManager.NETWORK_PROVIDER);
        london.setLatitude(51.51);
        london.setLongitude(-0.13);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(london);
        startService();
        // Polls up to 250 × 20 ms = 5 s. The looper is idled on each pass so a result posted back
        // to the main thread is applied.
        for (int i = 0; i < 250 && service.getWeather() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("rain", service.getWeather().conditionText);
        assertEquals(54, service.getWeather().temperatureFahrenheit);

        View widget = shadowOf(manager).getViewFor(addWidget());

        assertEquals(300, bitmapOf(widget, R.id.appwidget_clock_time).getWidth());
        assertEquals(400, bitmapOf(widget, R.id.appwidget_clock_date).getWidth());
        assertNotNull(bitmapOf(widget, R.id.appwidget_clock_weather_temperature));
        // The condition icon is the rain mask, tinted.
        Bitmap icon = bitmapOf(widget, R.id.appwidget_clock_weather_condition);
        Bitmap rain = BitmapFactory.decodeStream(app.getResources().openRawResource(R.drawable.appwidget_weather_condition_rain));
        // Every 4th pixel of the 128 × 128 icon, comparing alpha only (>>> 24): tinting changes
        // the colour channels but keeps the mask's shape.
        for (int y = 0; y < 128; y += 4) {
            for (int x = 0; x < 128; x += 4) {
                assertEquals(rain.getPixel(x, y) >>> 24, icon.getPixel(x, y) >>> 24);
            }
        }
    }

    @Test
    public void unownedWidgetShowsPromoAndTapOpensConfigurationWithUnlockRequest() {
        startService();
        int id = addWidget();
        View widget = shadowOf(manager).getViewFor(id);
        // Unowned, the promo layout has no time view at all.
        assertNull(widget.findViewById(R.id.appwidget_clock_time));
        assertNotNull(bitmapOf(widget, R.id.appwidget_promo_text));

        widget.findViewById(R.id.appwidget_promo_text).performClick();
        deliver();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockAppWidgetConfigurationActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("appwidgetclockrequestunlock", false));
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void tapOnTimeSpeaksItAndDoubleTapOpensClockApp() throws Exception {
        InAppBilling.setPurchased(PurchaseState.SKU_CLOCK, true);
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "com.android.deskclock";
        clock.activityInfo.name = "com.android.deskclock.DeskClock";
        // Without a resolver for ACTION_SHOW_ALARMS the double tap would have no clock app to
        // open.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(AlarmClock.ACTION_SHOW_ALARMS), clock);
        setClock(15, 20);
        startService();
        View time = shadowOf(manager).getViewFor(addWidget()).findViewById(R.id.appwidget_clock_time);

        // Two clicks in a row count as a double tap.
        time.performClick();
        time.performClick();
        deliver();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
        // No clip played: the double tap replaced the single-tap speech.
        assertTrue(players.isEmpty());

        // Real time passes as well, so the next click is not paired with the earlier ones.
        Thread.sleep(600);
        time.performClick();
        deliver();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // 15:20 is spoken in 12-hour form: hour 3, minute 20, then pm.
        assertEquals(clips("clock_time_now", "clock_time_hour_3", "clock_time_min_20", "clock_time_pm"), spoken());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void hourlyChimeSpeaksTheHourAtMinuteZeroOnce() {
        InAppBilling.setPurchased(PurchaseState.SKU_CLOCK, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_appwidget_clock_announcehour", true).commit();
        setClock(15, 0);
        startService();
        addWidget();

        // The periodic update tick, sent straight to the service.
        service.onStartCommand(new Intent(app, ClockAppWidgetService.class).setAction(ClockAppWidgetService.ACTION_APPWIDGET_UPDATE), 0, 0);
        // At minute zero "o'clock" takes the place of the minute clip.
        assertEquals(clips("clock_time_now", "clock_time_hour_3", "clock_time_oclock", "clock_time_pm"), spoken());

        // The next tick in the same minute stays quiet.
        service.onStartCommand(new Intent(app, ClockAppWidgetService.class).setAction(ClockAppWidgetService.ACTION_APPWIDGET_UPDATE), 0, 0);
        // Still four players, so no clip was created for the second tick.
        assertEquals(4, spoken().size());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void lockedOptionsOpenThePromoPageUntilOwned() {
        // No widget exists for id 7; the activity only needs the extra.
        ClockAppWidgetConfigurationActivity activity = Robolectric.buildActivity(ClockAppWidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        ListAdapter items = activity.getListView().getAdapter();
        // Nothing is owned here, since tearDown reset the purchase, so each locked option should
        // start the promo page.
        for (String key : Arrays.asList("pref_appwidget_clock_type", "pref_appwidget_clock_24hour", "pref_appwidget_clock_usecelsius",
                "pref_appwidget_clock_usesound", "pref_appwidget_clock_announcehour", "pref_appwidget_clock_getmore")) {
            Preference option = activity.findPreference(key);
            // The row is found by preference identity, because list positions follow the screen's
            // layout.
            for (int i = 0; i < items.getCount(); i++) {
                if (items.getItem(i) == option) {
                    activity.getListView().performItemClick(null, i, i);
                }
            }
            // The key is the assertion message, naming the option that failed.
            Intent promo = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(key, "syvavo.guardians.market.PromoActivity", promo.getComponent().getClassName());
            // The promo page gets its mode as the enum ordinal.
            assertEquals(PromoType.ClockAppWidget.ordinal(), promo.getIntExtra("promoactivitylaunchmode", -1));
        }

        InAppBilling.setPurchased(PurchaseState.SKU_CLOCK, true);
        activity = Robolectric.buildActivity(ClockAppWidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        // Lets posted setup work finish before the options are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findPreference("pref_appwidget_clock_getmore"));
        items = activity.getListView().getAdapter();
        // Once owned, clicking every row starts nothing for a result.
        for (int i = 0; i < items.getCount(); i++) {
            activity.getListView().performItemClick(null, i, i);
        }
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
