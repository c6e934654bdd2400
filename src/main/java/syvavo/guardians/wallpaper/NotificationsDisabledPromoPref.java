/*
 * Upsell handler for notification-dependent preferences that never opens the store. It replaces
 * PromoListener's promo launch with a short toast explaining why the preference is disabled.
 */
package syvavo.guardians.wallpaper;

import android.preference.Preference;
import android.widget.Toast;

import syvavo.guardians.R;
import valrarix._engine30.AppContext;

public class NotificationsDisabledPromoPref extends PromoListener {
    final WallpaperSettings settings;

    protected NotificationsDisabledPromoPref(WallpaperSettings settings) {
        // The parent keeps its own settings field, which this class's field of the same name
        // shadows.
        super(settings);
        this.settings = settings;
    }

    @Override
    public void onUpsellRequested(Preference preference) {
        // Explain why the notifications-dependent preference is disabled instead of opening the store
        Toast.makeText(AppContext.getContext(), R.string.pref_notifications_dependent_disable_message, Toast.LENGTH_SHORT).show();
    }
}
