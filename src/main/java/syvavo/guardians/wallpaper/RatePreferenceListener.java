package syvavo.guardians.wallpaper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import syvavo.guardians.R;
import valrarix._engine30.RateDialogListener;

/**
 * Asks the user to rate the app: rate opens the app's store page, remind later and no thanks only
 * close. Each choice is reported to the listener.
 */
class RatePreferenceListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
	final WallpaperSettings settings;
	private final RateDialogListener listener;

	RatePreferenceListener(WallpaperSettings settings, RateDialogListener listener) {
		this.settings = settings;
		this.listener = listener;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		new AlertDialog.Builder(settings)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_rate, this)
				.setNeutralButton(R.string.rate_later, this)
				.setNegativeButton(R.string.rate_nothanks, this)
				.show();
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getPackageName())));
			listener.onRate();
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			listener.onRemindLater();
		} else {
			listener.onNoThanks();
		}
	}
}
