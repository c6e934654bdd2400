/*
 * Shows the character-details tutorial string as a short toast through the application context, so
 * it can be posted to a main-thread handler.
 */
package syvavo.guardians.wallpaper;

import android.widget.Toast;

import syvavo.guardians.R;
import valrarix._engine30.AppContext;

class CharacterDetailsToast implements Runnable {
	final WallpaperEngine engine;
	CharacterDetailsToast(WallpaperEngine e) {
		engine = e;
	}
	
	@Override
	public void run() {
		Toast.makeText(AppContext.getContext(), R.string.tutorial_toast_character_details, 
				Toast.LENGTH_SHORT).show();
	}
}
