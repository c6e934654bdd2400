/*
 * On click, sets the activity's arrowNavigated flag and moves the pager to one past the stored
 * index, so index 5 selects page 6.
 */
package syvavo.guardians;

import android.view.View;

class NextArrowFromPage6Listener implements View.OnClickListener {
	final ArrowUpdater arrowUpdater;
	private final int targetItem;
	
	NextArrowFromPage6Listener(ArrowUpdater arrowUpdater, int targetItem) {
		this.arrowUpdater = arrowUpdater;
		this.targetItem = targetItem;
	}
	
	@Override
	public void onClick(View view) {
		arrowUpdater.activity.arrowNavigated = true;
		arrowUpdater.activity.pager.setCurrentItem(targetItem + 1);
	}
}
