package syvavo.guardians;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.List;

import syvavo.guardians.wallpaper.WallpaperSettings;

import valrarix._engine30.WallpaperPreview;
import valrarix._engine30.EngineLog;

/**
 * Entry point that opens the live wallpaper preview when the wallpaper service is not running, or
 * its settings otherwise, then closes itself.
 */
public class HowToActivity extends Activity 
{
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        boolean serviceIsRunning = false;
        final String packageName = getPackageName();
        final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are checked; a wallpaper service beyond that is
        // treated as not running.
        final List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo service : serviceList)
        {
        	// Matches on process name equal to the package name, so any service in this app's main
        	// process counts as the wallpaper running.
        	if (packageName.contentEquals(service.process))
        	{
        		EngineLog.log("HowToActivity: Found running wallpaper process");
        		serviceIsRunning = true;
        	}
        }
        if (!serviceIsRunning)
            {
                EngineLog.log("HowToActivity: Launching preview");
                final Resources res = getResources();
                final String branding = res.getString(R.string.app_name_short);
                final String message = res.getString(R.string.howto_toast1) + " " +
                		branding + " " + res.getString(R.string.howto_toast2);
                // Relative name, resolved against the package name passed alongside it.
                final String className = ".wallpaper.WallpaperService";
                WallpaperPreview.launch(getBaseContext(), getPackageName(), className, message);
            }
            else
            {
                EngineLog.log("HowToActivity: Launching settings");
                final Context context = getApplicationContext();
                final Intent intent = new Intent(HowToActivity.this, WallpaperSettings.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        	// Always closes, since this screen only redirects.
        	HowToActivity.this.finish();
    }
	
}
