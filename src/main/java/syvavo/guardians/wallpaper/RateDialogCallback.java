/*
 * Receives the rate dialog's three outcomes and passes each to tracker.a with a distinct action
 * string: rate, remind later or no thanks. It changes no state.
 */
package syvavo.guardians.wallpaper;

import valrarix._engine30.RateDialogListener;

class RateDialogCallback implements RateDialogListener {
    final WallpaperSettings settings;

    RateDialogCallback(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onRate() {
        settings.tracker.a("SETTINGS_INTERACTION", "Rate", "rate", 0L);
    }

    @Override
    public void onRemindLater() {
        settings.tracker.a("SETTINGS_INTERACTION", "Rate", "remind later", 0L);
    }

    @Override
    public void onNoThanks() {
        settings.tracker.a("SETTINGS_INTERACTION", "Rate", "no thanks", 0L);
    }
}
