/*
 * Done handler: releases the dialog's MediaPlayer first, then dismisses the dialog.
 */
package valrarix._engine30;

import android.view.View;

class RingtoneDoneListener implements View.OnClickListener {
	final RingtonePreviewDialog dialog;
	
	RingtoneDoneListener(RingtonePreviewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.player.release();
		dialog.dismiss();
	}

}
