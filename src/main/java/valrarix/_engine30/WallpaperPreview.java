package valrarix._engine30;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Opens the system's live wallpaper preview of a wallpaper service, with a hint toast; falls back
 * to the live wallpaper chooser where the preview can't be opened directly.
 */
public class WallpaperPreview {

	/**
	 * @param serviceClass the service's class name, relative to packageName when it starts with a dot
	 */
	public static void launch(Context context, String packageName, String serviceClass, String toastMessage) {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName,
				serviceClass.startsWith(".") ? packageName + serviceClass : serviceClass));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
	}
}
