package syvavo.guardians;

import android.view.View;

/**
 * Moves the pager back one page from the page it was created for.
 */
class PreviousArrowClickListener implements View.OnClickListener {
	final ArrowUpdater arrowUpdater;
	private final int targetItem;
	
	PreviousArrowClickListener(ArrowUpdater arrowUpdater, int targetItem) {
		this.arrowUpdater = arrowUpdater;
		this.targetItem = targetItem;
	}
	
	@Override
	public void onClick(View view) {
		// Marks the page change as arrow-driven before the pager callback fires.
		arrowUpdater.activity.arrowNavigated = true;
		arrowUpdater.activity.pager.setCurrentItem(targetItem - 1);
	}
}
