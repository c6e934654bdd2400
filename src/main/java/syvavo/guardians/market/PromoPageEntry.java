/*
 * Holds one pager page: its promo type plus a visible flag that the adapter reads to decide
 * whether the page is counted and shown.
 */
package syvavo.guardians.market;

public class PromoPageEntry {

    public PromoType page = PromoType.None;
    public boolean visible = false;

    final PromoActivity activity;

    public PromoPageEntry(PromoActivity activity, PromoType page, boolean visible) {
        this.activity = activity;
        this.page = page;
        this.visible = visible;
    }

}
