/*
 * Keeps the tutorial's left and right arrow images in step with the pager. Each run reads the
 * adapter's page count and the pager's current index, and copies the count into the activity's
 * pageCount. For each arrow it then does one of two things: if there is no page in that direction,
 * it hides the arrow and clears its listener; otherwise it shows the arrow with a new listener
 * bound to the current index. The listeners remember that index, so the arrows must be refreshed
 * after every page change or a tap would move relative to a stale page.
 */
package syvavo.guardians;

import android.view.View;
import android.widget.ImageView;

class ArrowUpdater implements Runnable {
	final TutorialActivity activity;
	
	ArrowUpdater(TutorialActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Both values are read fresh on each run rather than cached, so a changed adapter is
		// picked up on the next refresh.
		final int count = activity.pagerAdapter.getCount();
		final int page = activity.pager.getCurrentItem();
		
		// pageCount follows the adapter's page count.
		if (count != activity.pageCount) {
			activity.pageCount = count;
		}
		
		ImageView leftArrow = (ImageView)activity.findViewById(R.id.tut_arrow_left);
		// Page 0 has nothing before it, and the listener is cleared too so no old index stays
		// bound to the hidden arrow.
		if (page <= 0) {
			leftArrow.setVisibility(View.INVISIBLE);
			leftArrow.setOnClickListener(null);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
			// Example: on page 3 this listener selects page 2 when tapped.
			leftArrow.setOnClickListener(new PreviousArrowClickListener(this, page));
		}
		
		// The right arrow hides on the last page, index count - 1; counts other than 1 to 7 leave
		// it untouched.
		switch(activity.pageCount) {
		case 1:
			ImageView rightArrow1 = (ImageView)activity.findViewById(R.id.tut_arrow_right);
			rightArrow1.setVisibility(View.INVISIBLE);
			rightArrow1.setOnClickListener(null);
			break;
		case 2:
			ImageView rightArrow2 = (ImageView)activity.findViewById(R.id.tut_arrow_right);
			// With two pages, index 1 is the last page so the arrow hides; on index 0 the listener
			// moves to index 1.
			if (page >= 1) {
				rightArrow2.setVisibility(View.INVISIBLE);
				rightArrow2.setOnClickListener(null);
			} else {
				rightArrow2.setVisibility(View.VISIBLE);
				rightArrow2.setOnClickListener(new NextArrowClickListener(this, page));
			}
			break;
		case 3:
			ImageView rightArrow3 = (ImageView)activity.findViewById(R.id.tut_arrow_right);
			if (page >= 2) {
				rightArrow3.setVisibility(View.INVISIBLE);
				rightArrow3.setOnClickListener(null);
			} else {
				rightArrow3.setVisibility(View.VISIBLE);
				rightArrow3.setOnClickListener(new NextArrowClickListener(this, page));
			}
			break;
		case 4:
			ImageView rightArrow4 = (ImageView)activity.findViewById(R.id.tut_arrow_right);
			if (page >= 3) {
				rightArrow4.setVisibility(View.INVISIBLE);
				rightArrow4.setOnClickListener(null);
			} else {
				rightArrow4.setVisibility(View.VISIBLE);
				rightArrow4.setOnClickListener(new NextArrowClickListener(this, page));
			}
			break;
		case 5:
			ImageView rightArrow5 = (ImageView)activity.findViewById(R.id.tut_arrow_right);
			if (page >= 4) {
				rightArrow5.setVisibility(View.INVISIBLE);
				rightArrow5.setOnClickListener(null);
			} else {
				rightArrow5.setVisibility(View.VISIBLE);
				rightArrow5.setOnClickListener(new NextArrowClickListener(this, page));
			}
			break;
		case 6:
			ImageView rightArrow6 = (ImageView)activity.findViewById(R.id.tut_arrow_right);
			if (page >= 5) {
				rightArrow6.setVisibility(View.INVISIBLE);
				rightArrow6.setOnClickListener(null);
			} else {
				rightArrow6.setVisibility(View.VISIBLE);
				rightArrow6.setOnClickListener(new NextArrowClickListener(this, page));
			}
			break;
		case 7:
			ImageView rightArrow7 = (ImageView)activity.findViewById(R.id.tut_arrow_right);
			if (page >= 6) {
				rightArrow7.setVisibility(View.INVISIBLE);
				rightArrow7.setOnClickListener(null);
			} else {
				rightArrow7.setVisibility(View.VISIBLE);
				rightArrow7.setOnClickListener(new NextArrowClickListener(this, page));
			}
			break;
		}
	}
}
