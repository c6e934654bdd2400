/*
 * Callbacks fired by LaunchTracker: first-run, first-widget-run and shared-event hooks from
 * trackFirstLaunch, and their daily counterparts from trackDailyLaunch.
 */
package valrarix._syvavo.analytics;

import android.content.Context;

import com.google.a.a.a.bh;

public interface LaunchTrackerListener {
	public void onFirstRun(Context context, bh tracker);
	public void onFirstWidgetRun(Context context, bh tracker);
	public void onTracked(Context context, bh tracker);
	public void onDayStart(Context context, bh tracker);
	public void onWidgetDayStart(Context context, bh tracker);
	public void onDayTracked(Context context, bh tracker);
}
