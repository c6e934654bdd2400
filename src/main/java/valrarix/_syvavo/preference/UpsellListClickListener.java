package valrarix._syvavo.preference;

import android.preference.Preference;

/**
 * Stands in for the caller's listener while a list preference is locked, returning true so it is
 * never called.
 */
class UpsellListClickListener implements Preference.OnPreferenceClickListener {
	final UpsellListPreference preference;

	UpsellListClickListener(UpsellListPreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		/* Suppress clicks (passed to onClick if enabled) */
		return true;
	}
}
