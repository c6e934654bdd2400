package syvavo.guardians.wallpaper;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import valrarix._engine30.AppContext;

/**
 * Plays the wallpaper's short sounds, raw resources by name, while the sounds setting is on. A
 * sound is loaded the first time it is asked for and plays once loaded.
 */
public class SoundPlayer implements SoundPool.OnLoadCompleteListener {
	private final Context context;
	private final SoundPool pool = new SoundPool(4, AudioManager.STREAM_NOTIFICATION, 0);
	private final HashMap<String, Integer> sounds = new HashMap<String, Integer>();

	public SoundPlayer(Context context) {
		this.context = context;
		pool.setOnLoadCompleteListener(this);
	}

	public synchronized void playSound(String name) {
		if (!LiveWallpaperEngine.soundFxEnabled) {
			return;
		}
		Integer id = sounds.get(name);
		if (id != null) {
			pool.play(id, 1, 1, 0, 0, 1);
		} else {
			int resId = AppContext.getResourceId(name, "raw");
			if (resId != 0) {
				sounds.put(name, pool.load(context, resId, 1));
			}
		}
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		if (status == 0) {
			soundPool.play(sampleId, 1, 1, 0, 0, 1);
		}
	}

	public void playMissedCallSound() {
		playSound("notification_missedcall");
	}

	public void playGmailSound() {
		playSound("notification_email");
	}

	public void playSmsSound() {
		playSound("notification_sms");
	}

	public void release() {
		pool.release();
	}
}
