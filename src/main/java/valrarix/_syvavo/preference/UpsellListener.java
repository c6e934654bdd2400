package valrarix._syvavo.preference;

import android.preference.Preference;

/**
 * Allows hooking up to receive upsell requests
 *
 */
public interface UpsellListener {
	/**
	 * Called from a locked preference's onClick; the preference passed in is the one that was
	 * clicked.
	 */
	public void onUpsellRequested(Preference preference);
}
