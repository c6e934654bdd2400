/*
 * Runnable that sets the lock state and click listeners of the upsell preferences from
 * PurchaseState. Every lock stays on while settings.firstVisit is true; otherwise each lock
 * follows its purchase: wallpaper for the scene and notification checkboxes, sticker for the
 * contact avatar, utilities for the four tools. With selectDefaults it also selects the guardians
 * scene and checks every notification box. The listeners it attaches keep this object and reach
 * the settings activity through its settings field.
 */
package syvavo.guardians.wallpaper;

import android.preference.Preference;
import android.preference.PreferenceCategory;

import syvavo.guardians.market.PurchaseState;
import valrarix._syvavo.preference.UpsellCheckBoxPreference;
import valrarix._syvavo.preference.UpsellListPreference;
import valrarix._syvavo.preference.UpsellPreference;

class UpsellPreferenceInitializer implements Runnable {
    final WallpaperSettings settings;
    /**
     * When true, run() also writes defaults, the scene set to "guardians" and all five checkboxes
     * checked, even while they are locked.
     */
    private final boolean selectDefaults;

    UpsellPreferenceInitializer(WallpaperSettings settings, boolean selectDefaults) {
        this.settings = settings;
        this.selectDefaults = selectDefaults;
    }

    @Override
    public void run() {
        PreferenceCategory cat = (PreferenceCategory) settings.getPreferenceScreen().findPreference("cat_paid");

        Preference getMore = cat.findPreference("pref_getmore");
        // The get-more entry is removed only once everything is unlocked. The null check keeps a
        // later run from failing after it is gone.
        if (getMore != null && PurchaseState.allUnlocked()) {
            cat.removePreference(getMore);
        }

        UpsellListPreference scene = (UpsellListPreference) cat.findPreference("pref_scene");
        // Worked case: firstVisit false and wallpaper owned gives false || false, so the
        // preference is unlocked. On a first visit it stays locked whatever is owned.
        scene.setLocked(settings.firstVisit || !PurchaseState.isWallpaperOwned());
        if (selectDefaults) {
            scene.setValue("guardians");
        }

        UpsellPreference contactAvatar = (UpsellPreference) cat.findPreference("pref_contact_avatar");
        contactAvatar.setLocked(settings.firstVisit || !PurchaseState.isStickerOwned());
        // The avatar listener is attached only for owners. Nothing here clears a listener set on
        // an earlier run.
        if (PurchaseState.isStickerOwned()) {
            contactAvatar.setOnPreferenceClickListener(new ContactAvatarPrefListener(this));
        }

        UpsellCheckBoxPreference sms = (UpsellCheckBoxPreference) cat.findPreference("pref_sms");
        // pref_sms and pref_missedcall are null-checked, so the layout may omit them. Gmail,
        // sounds and auto-rotate are dereferenced directly and must be present.
        if (sms != null) {
            sms.setLocked(settings.firstVisit || !PurchaseState.isWallpaperOwned());
            if (selectDefaults) {
                sms.setChecked(true);
            }
        }

        UpsellCheckBoxPreference gmail = (UpsellCheckBoxPreference) cat.findPreference("pref_gmail");
        gmail.setLocked(settings.firstVisit || !PurchaseState.isWallpaperOwned());
        if (selectDefaults) {
            gmail.setChecked(true);
        }

        UpsellCheckBoxPreference missedCall = (UpsellCheckBoxPreference) cat.findPreference("pref_missedcall");
        if (missedCall != null) {
            missedCall.setLocked(settings.firstVisit || !PurchaseState.isWallpaperOwned());
            if (selectDefaults) {
                missedCall.setChecked(true);
            }
        }

        UpsellCheckBoxPreference sounds = (UpsellCheckBoxPreference) cat.findPreference("pref_sounds");
        sounds.setLocked(settings.firstVisit || !PurchaseState.isWallpaperOwned());
        if (selectDefaults) {
            sounds.setChecked(true);
        }

        UpsellCheckBoxPreference autoRotate = (UpsellCheckBoxPreference) cat.findPreference("pref_autorotate");
        autoRotate.setLocked(settings.firstVisit || !PurchaseState.isWallpaperOwned());
        if (selectDefaults) {
            autoRotate.setChecked(true);
        }

        cat = (PreferenceCategory)settings.getPreferenceScreen().findPreference("cat_free");

        // The calculator is searched inside cat_utilities, while flashlight, mirror and shortcuts
        // are searched from the screen root, which also finds preferences nested in categories.
        PreferenceCategory utilitiesCat = (PreferenceCategory)settings.getPreferenceScreen().findPreference("cat_utilities");
        UpsellPreference calc = (UpsellPreference)utilitiesCat.findPreference("pref_calculator");
        calc.setLocked(settings.firstVisit || !PurchaseState.isUtilitiesOwned());
        // Only the calculator listener depends on ownership. The other three tools always get
        // theirs, and their listeners check isUtilitiesOwned() at click time.
        if (PurchaseState.isUtilitiesOwned()) {
            calc.setOnPreferenceClickListener(new CalculatorPrefListener(this));
        }

        UpsellPreference flashlight = (UpsellPreference)settings.getPreferenceScreen().findPreference("pref_flashlight");
        flashlight.setLocked(settings.firstVisit || !PurchaseState.isUtilitiesOwned());
        flashlight.setOnPreferenceClickListener(new FlashlightPrefListener(this));

        UpsellPreference mirror = (UpsellPreference)settings.getPreferenceScreen().findPreference("pref_mirror");
        mirror.setLocked(settings.firstVisit || !PurchaseState.isUtilitiesOwned());
        mirror.setOnPreferenceClickListener(new MirrorPrefListener(this));

        UpsellPreference shortcuts = (UpsellPreference)settings.getPreferenceScreen().findPreference("pref_toolshortcuts");
        shortcuts.setLocked(settings.firstVisit || !PurchaseState.isUtilitiesOwned());
        shortcuts.setOnPreferenceClickListener(new ToolShortcutsPrefListener(this));

    }
}
