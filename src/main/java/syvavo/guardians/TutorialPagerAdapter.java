package syvavo.guardians;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tutorial pages in the order their types were added; each type has its own page layout.
 */
class TutorialPagerAdapter extends FragmentPagerAdapter {
	final TutorialActivity activity;
	private final List<Integer> pageTypes = new ArrayList<Integer>();

	TutorialPagerAdapter(TutorialActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	/**
	 * Duplicates are kept: adding a type twice gives two pages. The pager is told at once, so the
	 * new page shows.
	 */
	void addPageType(int type) {
		pageTypes.add(type);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for a fragment only when it has none for that position yet.
		return TutorialPageFragment.newInstance(pageTypes.get(position));
	}

	@Override
	public int getCount() {
		return pageTypes.size();
	}
}
