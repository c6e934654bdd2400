package syvavo.guardians;

import android.support.v4.view.ViewPager;

/**
 * Page-change callback for the tutorial pager; refreshes the arrows and records the new page as
 * lastPage.
 */
class TutorialPageListener implements ViewPager.OnPageChangeListener {
	final TutorialActivity activity;
	
	TutorialPageListener(TutorialActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int index, float percent, int offset) {}

	@Override
	public void onPageSelected(int index) {
		activity.runOnUi();
		
		if (!activity.arrowNavigated && (index >= activity.lastPage)) {
		}
		
		// arrowNavigated is cleared after every page change, so it holds only until the next swipe.
		activity.arrowNavigated = false;
		activity.lastPage = index;
	}
}
