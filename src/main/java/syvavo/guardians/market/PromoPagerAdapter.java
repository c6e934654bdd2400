/*
 * Pager adapter over a list of PromoPageEntry records, of which only the visible ones are shown.
 * It converts between the visible positions the pager uses and indexes into entries, and passes
 * entry indexes to FragmentPagerAdapter. addPage appends an entry and updateVisibility re-reads
 * isLocked for every entry. Both then call notifyDataSetChanged so getItemPosition can move or
 * drop existing fragments.
 */
package syvavo.guardians.market;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PromoPagerAdapter extends FragmentPagerAdapter {

    final PromoActivity activity;

    protected ArrayList<PromoPageEntry> entries = new ArrayList<PromoPageEntry>();

    public PromoPagerAdapter(PromoActivity activity, FragmentManager fm) {
        super(fm);

        this.activity = activity;
    }

    /**
     * Maps an entry index to its visible position by counting the visible entries before it. A
     * hidden or out-of-range index yields defaultValue. For example, with entries [visible,
     * hidden, visible], position 2 gives 1 and position 1 gives defaultValue.
     */
    public int getVisiblePosition(int position, int defaultValue ) {
        int result = defaultValue;
        int count = 0;
        for (int ii = 0; ii < entries.size(); ii++) {
            PromoPageEntry e = entries.get(ii);
            if (e == null) {
                continue;
            }
            if (e.visible) {
                if (position == ii) {
                    result = count;
                    break;
                }
                count++;
            }
        }

        return result;
    }

    @Override
    public int getItemPosition(Object object) {
        if(object != null) {
            int count = 0;
            for (int ii = 0; ii < entries.size(); ii++) {
                PromoPageEntry e = entries.get(ii);
                if (e == null) {
                    continue;
                }
                if (e.visible) {
                    // The first visible entry whose fragment class matches decides the position,
                    // so types that share UnlockAllFragment all resolve to the earliest of them.
                    Class c = PromoFragment.getFragmentClass(e.page);
                    if (c.isInstance(object)) {
                        return count;
                    }
                    count++;
                }
            }
        }
        // POSITION_NONE tells the pager to drop this fragment on the next refresh.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // Receives an entry index, not a visible position, because instantiateItem translates the
        // position before calling the superclass.
        return PromoFragment.createFragment(activity, entries.get(position).page);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, getEntryIndex(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int index = 0;
        while (index < entries.size()) {
            // Searches by fragment class, so the superclass removes the fragment under the first
            // matching entry index.
            Class c = PromoFragment.getFragmentClass(entries.get(index).page);
            if (c.isInstance(object)) {
                break;
            }
            index++;
        }
        super.destroyItem(container, index, object);
    }

    public void addPage(PromoType type) {
        // An entry is visible when isLocked returns true for its type; notifyDataSetChanged() then refreshes the
        // pager.
        entries.add(new PromoPageEntry(activity, type, activity.isLocked(type)));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (PromoPageEntry e : entries) {
            count = count + (e.visible ? 1 : 0);
        }
        return count;
    }

    /**
     * Inverse of getVisiblePosition: with entries [visible, hidden, visible], visible index 1 maps
     * to entry 2. An index with no match returns 0.
     */
    public int getEntryIndex(int visibleIndex) {
        int count = 0;
        for (int ii = 0; ii < entries.size(); ii++) {
            PromoPageEntry e = entries.get(ii);
            if (e == null) {
                continue;
            }
            if (e.visible) {
                if(count == visibleIndex) {
                    return ii;
                }
                count++;
            }
        }

        return 0;
    }

    public void updateVisibility() {
        for (PromoPageEntry e : entries) {
            e.visible = activity.isLocked(e.page);
        }
        notifyDataSetChanged();
    }

}
