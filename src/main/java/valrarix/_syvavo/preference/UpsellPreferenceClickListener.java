package valrarix._syvavo.preference;

import android.preference.Preference;

/**
 * Stands in for the caller's listener while a preference is locked, returning true so it is never
 * called.
 */
class UpsellPreferenceClickListener implements Preference.OnPreferenceClickListener {
	final UpsellPreference preference;

	UpsellPreferenceClickListener(UpsellPreference preference) {
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		/* Suppress clicks (passed to onClick if enabled) */
		return true;
	}
}
