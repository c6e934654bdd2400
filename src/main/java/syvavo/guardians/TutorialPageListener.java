package syvavo.guardians;

import android.support.v4.view.bn;

/**
 * Page-change callback for the tutorial pager; refreshes the arrows and records the new page as
 * initialPage.
 */
class TutorialPageListener implements bn {
	final TutorialActivity activity;
	
	TutorialPageListener(TutorialActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void b(int state) {}

	@Override
	public void a(int index, float percent, int offset) {}

	@Override
	public void a(int index) {
		activity.runOnUi();
		
		if (!activity.isReady && (index >= activity.initialPage)) {
		}
		
		// isReady is cleared after every page change, so it holds only until the next swipe.
		activity.isReady = false;
		activity.initialPage = index;
	}
}
