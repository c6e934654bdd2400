/*
 * Toggles preview playback. If the player is playing, it pauses and the button shows the preview
 * label. Otherwise it starts, resuming from where it paused, and the button shows the stop label.
 */
package valrarix._engine30;

import android.view.View;
import android.widget.Button;

import syvavo.guardians.R;

class RingtonePreviewListener implements View.OnClickListener {
	final RingtonePreviewDialog dialog;
	
	RingtonePreviewListener(RingtonePreviewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Button b = (Button)v;
		if(dialog.player.isPlaying()) {
			b.setText(R.string.ringtone_preview);
			dialog.player.pause();
		}
		else {
			b.setText(R.string.ringtone_stop);
			dialog.player.start();
		}
	}
}
