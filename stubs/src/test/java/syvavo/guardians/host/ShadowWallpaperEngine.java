package syvavo.guardians.host;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the wallpaper host's attachment to WallpaperService.Engine, which the framework
 * makes when it shows a wallpaper: here every engine runs as the set wallpaper, not a preview.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
	/**
	 * Always false, unlike the framework, which returns true while the wallpaper is shown as a
	 * preview.
	 */
	@Implementation
	protected boolean isPreview() {
		return false;
	}
}
