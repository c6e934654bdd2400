package syvavo.guardians.market;

import com.android.vending.billing.InAppBilling;

/**
 * What the user owns, as the app store answers it. Unlock all owns every product.
 */
public class PurchaseState {
    public static final String SKU_UNLOCK_ALL = "guardians_unlock_all";
    public static final String SKU_WALLPAPER = "guardians_wallpaper";
    public static final String SKU_CLOCK = "guardians_widget_clock";
    public static final String SKU_STICKER = "guardians_widget_sticker";
    public static final String SKU_UTILITIES = "guardians_utilities";

    static boolean isOwned(String sku) {
        return InAppBilling.isPurchased(SKU_UNLOCK_ALL) || InAppBilling.isPurchased(sku);
    }

    public static boolean allUnlocked() {
        return isWallpaperOwned() && isClockOwned() && isStickerOwned() && isUtilitiesOwned();
    }

    public static boolean isWallpaperOwned() {
        return isOwned(SKU_WALLPAPER);
    }

    public static boolean isClockOwned() {
        return isOwned(SKU_CLOCK);
    }

    public static boolean isStickerOwned() {
        return isOwned(SKU_STICKER);
    }

    public static boolean isUtilitiesOwned() {
        return isOwned(SKU_UTILITIES);
    }
}
