/*
 * Click handler that closes the owning ImageEditor through its dismiss() method.
 */
package valrarix._engine30;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final ImageEditor owner;
	
	DismissClickListener(ImageEditor owner) {
		this.owner = owner;
	}

	@Override public void onClick(View v) {
		owner.dismiss();
	}
}
