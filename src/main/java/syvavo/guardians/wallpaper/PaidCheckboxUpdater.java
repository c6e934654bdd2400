/*
 * Runnable that pushes one flag into the paid category's SMS, Gmail, missed-call, sounds and
 * auto-rotate checkboxes through WallpaperSettings.setCheckBoxEnabled. It looks the preferences up
 * on each run, so it needs the preference screen with cat_paid to exist already; otherwise the
 * category lookup yields null and the next findPreference throws.
 */
package syvavo.guardians.wallpaper;

import android.preference.PreferenceCategory;

import valrarix._syvavo.preference.UpsellCheckBoxPreference;

class PaidCheckboxUpdater implements Runnable {
    final WallpaperSettings settings;
    /**
     * This flag is passed unchanged to every setCheckBoxEnabled call; WallpaperSettings decides
     * what true or false means there.
     */
    private final boolean selectDefaults;

    PaidCheckboxUpdater(WallpaperSettings settings, boolean selectDefaults) {
        this.settings = settings;
        this.selectDefaults = selectDefaults;
    }

    @Override
    public void run() {
        PreferenceCategory cat = (PreferenceCategory) settings.getPreferenceScreen().findPreference("cat_paid");
        // Unlike UpsellPreferenceInitializer, this code has no null checks. If pref_sms or
        // pref_missedcall is absent, the lookup returns null and that null is passed on.
        UpsellCheckBoxPreference sms = (UpsellCheckBoxPreference) cat.findPreference("pref_sms");
        WallpaperSettings.setCheckBoxEnabled(sms, selectDefaults);
        UpsellCheckBoxPreference gmail = (UpsellCheckBoxPreference) cat.findPreference("pref_gmail");
        WallpaperSettings.setCheckBoxEnabled(gmail, selectDefaults);
        UpsellCheckBoxPreference missedCall = (UpsellCheckBoxPreference) cat.findPreference("pref_missedcall");
        WallpaperSettings.setCheckBoxEnabled(missedCall, selectDefaults);
        UpsellCheckBoxPreference sounds = (UpsellCheckBoxPreference) cat.findPreference("pref_sounds");
        WallpaperSettings.setCheckBoxEnabled(sounds, selectDefaults);
        UpsellCheckBoxPreference autoRotate = (UpsellCheckBoxPreference) cat.findPreference("pref_autorotate");
        WallpaperSettings.setCheckBoxEnabled(autoRotate, selectDefaults);
    }
}
