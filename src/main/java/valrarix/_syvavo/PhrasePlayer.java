package valrarix._syvavo;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a phrase: the raw clips named by a list of keys, one after the other.
 */
public class PhrasePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	protected final Context context;
	private final List<Uri> queue = new ArrayList<Uri>();
	private MediaPlayer player;
	private PlaybackStopListener listener;

	public PhrasePlayer(Context context) {
		this.context = context;
	}

	public void setListener(PlaybackStopListener listener) {
		this.listener = listener;
	}

	public boolean isPlaying() {
		return player != null;
	}

	/**
	 * Starts the clips named by keys, in order. False when a phrase is still playing, the list is
	 * empty, or a clip is missing or fails to start; a failure is reported to the listener.
	 */
	protected boolean play(List<String> keys) {
		if (isPlaying() || keys.isEmpty()) {
			return false;
		}
		for (String key : keys) {
			int resId = context.getResources().getIdentifier(key, "raw", context.getPackageName());
			if (resId == 0) {
				queue.clear();
				failed();
				return false;
			}
			queue.add(Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
		}
		return playNext();
	}

	private boolean playNext() {
		release();
		if (queue.isEmpty()) {
			return true;
		}
		try {
			player = new MediaPlayer();
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setDataSource(context, queue.remove(0));
			player.prepare();
			player.start();
			return true;
		} catch (Exception e) {
			stop();
			failed();
			return false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playNext();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		failed();
		return true;
	}

	private void failed() {
		if (listener != null) {
			listener.onPlayFailed();
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/** Stops the phrase and drops the clips not played yet. */
	public void stop() {
		queue.clear();
		release();
	}

	/** Ready for a new session; PhraseGenerator clears its own flags on top. */
	public void reset() {
		stop();
	}

	public void destroy() {
		stop();
		listener = null;
	}
}
