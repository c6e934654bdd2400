package valrarix._syvavo.preference;

import android.preference.Preference;

/**
 * Stands in for the caller's listener while a checkbox is locked, returning true so it is never
 * called.
 */
class UpsellCheckBoxClickListener implements Preference.OnPreferenceClickListener {
	final UpsellCheckBoxPreference preference;

	UpsellCheckBoxClickListener(UpsellCheckBoxPreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		/* Suppress clicks (passed to onClick if enabled) */
		return true;
	}
}
