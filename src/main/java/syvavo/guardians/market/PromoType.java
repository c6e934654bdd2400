/*
 * Lists the kinds of promo page; PromoFragment.getFragmentClass maps each one to a fragment class.
 */
package syvavo.guardians.market;

public enum PromoType {
    None,
    UnlockAll,
    Wallpaper,
    ClockAppWidget,
    StickerAppWidget,
    Keyboard,
    Utilities,
    Spiderman2Upsell
}
